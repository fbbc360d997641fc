/*
 * Base for content elements that may react to a tap. During construction it reads the optional
 * "click" object: first its "metadata" array, then its "actions", which ActionParser turns into
 * elements using that metadata. Text-publishing actions are then sorted to the front. getAction
 * reports "link" or "button" from the parsed action types.
 */
package com.evdedex.lp_structured_content.model.tree.node;

import com.evdedex.lp_structured_content.data.model.actions.ElementBase;
import com.evdedex.lp_structured_content.data.model.actions.PublishTextAction;
import com.evdedex.lp_structured_content.data.parsers.ActionParser;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ClickableNode extends StructuredContentElement {

    private static Comparator<ElementBase> ACTION_ORDER = (o1, o2) -> compareActions(o1, o2);

    // Text actions are moved to the front of the list; the sort is stable, so each kind keeps its order
    private static int compareActions(ElementBase o1, ElementBase o2) {
        return Boolean.compare(o2 instanceof PublishTextAction, o1 instanceof PublishTextAction);
    }

    private List<ElementBase> actions;
    private JSONArray metadata;

    /**
     * Builds a node from a type alone, with no actions or metadata, so both getters return null.
     */
    public ClickableNode(String type) {
        super(type);
    }

    public ClickableNode(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        parseClick(jsonObject);
    }

    private void parseClick(JSONObject jsonObject) {
        JSONObject click = jsonObject.optJSONObject("click");
        if (click == null) {
            return;
        }

        // Read before parseActions, because the actions are parsed with this array.
        metadata = click.optJSONArray("metadata");

        parseActions(click);
    }

    private void parseActions(JSONObject clickJson) {
        JSONArray actionsJson = clickJson.optJSONArray("actions");
        if (actionsJson != null) {
            actions = ActionParser.parse(actionsJson, metadata);

            // ActionParser may yield null, and a single-element list needs no sort.
            if (actions != null && actions.size() > 1) {
                Collections.sort(actions, ACTION_ORDER);
            }
        }
    }

    public List<ElementBase> getActions() {
        return actions;
    }

    @Override
    public String getAction() {
        // Link and navigate take priority over publishText, so actions [publishText, navigate]
        // give "link". Any other types, or no actions, give "".
        if (actions != null && actions.size() > 0) {
            if (hasAction("link") || hasAction("navigate")) {
                return "link";
            } else if (hasAction("publishText")) {
                return "button";
            }
        }

        return "";
    }

    /**
     * Only called after actions was checked to be non-null and non-empty.
     */
    private boolean hasAction(String actionType) {
        for (int i = 0; i < actions.size(); i++) {
            if (actions.get(i).getType().equals(actionType)) {
                return true;
            }
        }

        return false;
    }

    public JSONArray getMetadata() {
        return metadata;
    }
}
