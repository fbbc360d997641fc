/*
 * Styled text node read from JSON. It extends the non-clickable base, so getAction always reports
 * "".
 */
package com.evdedex.lp_structured_content.model.tree.node.content;

import com.evdedex.lp_structured_content.model.tree.node.StructuredContentElement;
import com.evdedex.lp_structured_content.data.visitor.StructuredContentElementCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class TextElement extends StructuredContentElement {
    private String text;
    private ElementStyle style;

    public TextElement(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        // text is required; a missing key throws JSONException.
        text = jsonObject.getString("text");
        JSONObject styleElement = jsonObject.optJSONObject("style");

        // A style object is created even when "style" is absent, so getStyle never returns null.
        style = new ElementStyle(styleElement);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " - " + text + "\n";
    }

    @Override
    public void accept(StructuredContentElementCallback visitor) {
        visitor.visit(this);
    }

    public String getText() {
        return text;
    }

    public ElementStyle getStyle() {
        return style;
    }
}
