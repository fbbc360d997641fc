/*
 * Parses a vertical or horizontal layout node into its children and display options, which the
 * renderer reads through the getters. Children are built by parseChildren, which CarouselElement
 * and QuickRepliesElement reuse. A missing "elements" throws JSONException out of the constructor,
 * while the other fields fall back to defaults.
 */
package com.evdedex.lp_structured_content.model.tree.node.layout;

import com.evdedex.lp_structured_content.data.parsers.StructuredContentParser;
import com.evdedex.lp_structured_content.data.visitor.StructuredContentElementCallback;
import com.evdedex.lp_structured_content.model.tree.node.ContentElement;
import com.evdedex.lp_structured_content.model.tree.node.StructuredContentElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * "vertical" or "horizontal" layout. "elements" is required; "border" ("border", "borderLess",
 * "dropShadow" or absent), "separators" (default true) and "percentages" (the width of each child in
 * percent, in order) are optional.
 */
public class LayoutElement extends StructuredContentElement {
    private final String style;
    private final boolean separators;
    private final List<Integer> weights = new ArrayList<>();
    private final List<ContentElement> children;

    public LayoutElement(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        children = parseChildren(jsonObject.getJSONArray("elements"), this);
        // optString gives an empty string, not null, when "border" is absent.
        style = jsonObject.optString("border");
        separators = jsonObject.optBoolean("separators", true);
        JSONArray percentages = jsonObject.optJSONArray("percentages");
        // The null check in the loop condition leaves weights empty when "percentages" is absent.
        // An entry that cannot be read as an int throws. For [30, 70], weights becomes [30, 70].
        for (int i = 0; percentages != null && i < percentages.length(); i++) {
            weights.add(percentages.getInt(i));
        }
    }

    /**
     * Parses each child; unknown or bad ones are left out.
     */
    static List<ContentElement> parseChildren(JSONArray elements, ContentElement parent) throws JSONException {
        List<ContentElement> children = new ArrayList<>();
        for (int i = 0; i < elements.length(); i++) {
            // A null result means the parser made no element of this entry, so the entry is
            // skipped and children can be shorter than elements. An entry that is not an object
            // throws instead.
            ContentElement child = StructuredContentParser.ElementParserCompanion.parse(elements.getJSONObject(i));
            if (child != null) {
                // The parent is set before the child is added, so every kept child already points
                // back to its container.
                child.setParent(parent);
                children.add(child);
            }
        }
        return children;
    }

    @Override
    public void accept(StructuredContentElementCallback visitor) {
        visitor.visitLayoutElement(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " - " + type + " " + children + "\n";
    }

    /**
     * type is the inherited node type. Anything other than exactly "vertical" counts as
     * horizontal.
     */
    public boolean isVertical() {
        return "vertical".equals(type);
    }

    public String getStyle() {
        return style;
    }

    public boolean hasSeparators() {
        return separators;
    }

    public List<Integer> getWeights() {
        return weights;
    }

    public List<ContentElement> getChildren() {
        return children;
    }
}
