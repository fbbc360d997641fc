/*
 * Text and box styling parsed from an optional JSON object: bold and italic flags, colors via
 * ColorParser, a border radius and a font size. Each field is optional, and a missing key leaves
 * it at its default.
 */
package com.evdedex.lp_structured_content.model.tree.node.content;

import com.evdedex.lp_structured_content.utils.ColorParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ElementStyle {
    private boolean bold = false;
    private boolean italic = false;
    private Integer color = null;
    private Integer backgroundColor;
    private Integer borderColor;
    private Integer borderRadius;
    private FontSize size;

    public enum FontSize {
        small, medium, large
    }

    public ElementStyle(JSONObject jsonObject) {
        // With a null object every field keeps its default: not bold, not italic, small size, and
        // null colors and radius.
        reset();
        if (jsonObject != null) {
            bold = jsonObject.optBoolean("bold", false);
            italic = jsonObject.optBoolean("italic", false);

            try {
                // A missing key throws JSONException, which is swallowed so the field stays null;
                // the same holds for the next three fields.
                color = ColorParser.parse(jsonObject.getString("color"));
            } catch (JSONException e) {}

            try {
                backgroundColor = ColorParser.parse(jsonObject.getString("background-color"));
            } catch (JSONException e) {}

            try {
                borderColor = ColorParser.parse(jsonObject.getString("border-color"));
            } catch (JSONException e) {}

            try {
                // Under org.json a numeric string such as "8" is also accepted, while a
                // non-numeric value leaves the radius null.
                borderRadius = jsonObject.getInt("border-radius");
            } catch (JSONException e) {}

            try {
                // The name is lowercased before lookup, so "Large" maps to large. An unknown name
                // such as "huge", or no key at all, falls back to small.
                size = FontSize.valueOf(jsonObject.getString("size").toLowerCase());
            } catch (IllegalArgumentException | JSONException e) {
                size = FontSize.small;
            }
        }
    }

    protected void reset() {
        bold = false;
        italic = false;

        backgroundColor = null;
        borderColor = null;
        size = FontSize.small;
        borderRadius = null;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public Integer getColor() {
        return color;
    }

    public FontSize getSize() {
        return size;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public Integer getBorderColor() {
        return borderColor;
    }

    public Integer getBorderRadius() {
        return borderRadius;
    }
}
