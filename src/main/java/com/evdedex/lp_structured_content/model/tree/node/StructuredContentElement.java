/*
 * Content node with a tooltip, exposed as its description, and a default tap action of none.
 */
package com.evdedex.lp_structured_content.model.tree.node;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class StructuredContentElement extends ContentElement {
    private String tooltip;

    public StructuredContentElement(String type) {
        super(type);
    }

    public StructuredContentElement(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // optString yields "" rather than null when "tooltip" is absent.
        tooltip = jsonObject.optString("tooltip");
    }

    public String getDescription() {
        return tooltip;
    }

    /**
     * What a tap does ("link", "button" or ""); a plain element does nothing.
     */
    public String getAction() {
        return "";
    }
}
