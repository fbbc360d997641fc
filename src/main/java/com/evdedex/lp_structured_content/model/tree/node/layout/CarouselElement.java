/*
 * Parses a carousel node into its cards and page margin. The cards go through the shared child
 * parser with this carousel as their parent. An entry that the element parser returns null for is
 * left out instead of failing the carousel.
 */
package com.evdedex.lp_structured_content.model.tree.node.layout;

import com.evdedex.lp_structured_content.data.visitor.StructuredContentElementCallback;
import com.evdedex.lp_structured_content.model.tree.node.ContentElement;
import com.evdedex.lp_structured_content.model.tree.node.StructuredContentElement;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * "carousel": the cards in "elements" (required) and the page margin in dp in "margin" (default 0).
 */
public class CarouselElement extends StructuredContentElement {
    private final int margin;
    private final List<ContentElement> items;

    public CarouselElement(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        items = LayoutElement.parseChildren(jsonObject.getJSONArray("elements"), this);
        // optInt gives 0 when "margin" is absent or not a number. So {"elements":[...]} alone has
        // margin 0.
        margin = jsonObject.optInt("margin");
    }

    @Override
    public void accept(StructuredContentElementCallback visitor) {
        visitor.visitCarouselElement(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + items + "\n";
    }

    public int getMargin() {
        return margin;
    }

    public List<ContentElement> getItems() {
        return items;
    }
}
