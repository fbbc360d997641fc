/*
 * Parses a quick-replies node into its reply buttons and a row width. It reuses
 * LayoutElement.parseChildren, so each kept button has this element as its parent and unparsable
 * entries are left out.
 */
package com.evdedex.lp_structured_content.model.tree.node.layout;

import com.evdedex.lp_structured_content.data.visitor.StructuredContentElementCallback;
import com.evdedex.lp_structured_content.model.tree.node.ContentElement;
import com.evdedex.lp_structured_content.model.tree.node.StructuredContentElement;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * "quickReplies": the reply buttons in "elements" (required) and "buttonsPerRow" (default: all in
 * one row).
 */
public class QuickRepliesElement extends StructuredContentElement {
    private final int buttonsPerRow;
    private final List<ContentElement> elements;

    public QuickRepliesElement(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        elements = LayoutElement.parseChildren(jsonObject.getJSONArray("elements"), this);
        // elements must be parsed first, because the default depends on its size. Three kept
        // buttons and no "buttonsPerRow" give 3, which is a single row. When no button is kept,
        // the default is 0.
        buttonsPerRow = jsonObject.optInt("buttonsPerRow", elements.size());
    }

    @Override
    public void accept(StructuredContentElementCallback visitor) {
        visitor.visitQuickRepliesElement(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + elements + "\n";
    }

    public int getButtonsPerRow() {
        return buttonsPerRow;
    }

    public List<ContentElement> getElements() {
        return elements;
    }
}
