/*
 * Tappable button built from JSON, with a title, a CSS-like class, a style and a flag for whether
 * any click action is a link.
 */
package com.evdedex.lp_structured_content.model.tree.node.content;

import com.evdedex.lp_structured_content.model.tree.node.ClickableNode;
import com.evdedex.lp_structured_content.data.visitor.StructuredContentElementCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ButtonElement extends ClickableNode {
    private String title;
    /**
     * Stays "text" unless the JSON has "class".
     */
    private String cssClass = "text";
    private ElementStyle style;
    private boolean linked;

    public ButtonElement(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        // The title is required and must be a JSON string. A missing key throws JSONException, and
        // any other value type throws ClassCastException.
        title = (String) jsonObject.get("title");

        if (jsonObject.has("class")) {
            cssClass = jsonObject.getString("class");
        }

        JSONObject styleJson = jsonObject.optJSONObject("style");
        // A style is built even without a "style" object, so getStyle never returns null.
        style = new ElementStyle(styleJson);

        JSONObject click = jsonObject.optJSONObject("click");
        if (click != null) {
            JSONArray actions = click.optJSONArray("actions");
            if (actions != null) {
                // Scans the raw actions for type "link" only, so a navigate action leaves hasLink
                // false even though getAction still reports "link". An action without "type"
                // throws JSONException.
                for (int i = 0; i < actions.length(); i++) {
                    JSONObject action = actions.getJSONObject(i);
                    if ("link".equals(action.getString("type"))) {
                        linked = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " - " + title + "\n";
    }

    @Override
    public void accept(StructuredContentElementCallback visitor) {
        visitor.visit(this);
    }

    public String getTitle() {
        return title;
    }

    public ElementStyle getStyle() {
        return style;
    }

    public boolean hasLink() {
        return linked;
    }

    public String getCssClass() {
        return cssClass;
    }
}
