/*
 * Tappable image node that holds a URL and an optional caption.
 */
package com.evdedex.lp_structured_content.model.tree.node.content;

import com.evdedex.lp_structured_content.model.tree.node.ClickableNode;
import com.evdedex.lp_structured_content.data.visitor.StructuredContentElementCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageElement extends ClickableNode {
    private String caption;
    private String url;

    /**
     * Creates an empty image node with type "image", no URL and no click data.
     */
    public ImageElement() {
        super("image");
    }

    public ImageElement(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        // url is required; caption defaults to "" when absent.
        url = jsonObject.getString("url");
        caption = jsonObject.optString("caption");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " - Caption:" + caption + ", Url: " + url;
    }

    @Override
    public void accept(StructuredContentElementCallback visitor) {
        visitor.visit(this);
    }

    public String getUrl() {
        return url;
    }
}
