/*
 * Click action that carries text to send, along with the metadata array of the click that contains
 * it.
 */
package com.evdedex.lp_structured_content.data.model.actions;

import com.evdedex.lp_structured_content.data.visitor.StructuredContentElementCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishTextAction extends ElementBase {
    private String text;
    private JSONArray metadata;

    /**
     * "text" is required. The click's metadata array is stored as given, without a copy, and may
     * be null.
     */
    public PublishTextAction(JSONObject jsonObject, JSONArray metadata) throws JSONException {
        super(jsonObject);

        // Throws JSONException when "text" is missing, so an action without text is never built.
        text = jsonObject.getString("text");

        this.metadata = metadata;
    }

    @Override
    public void accept(StructuredContentElementCallback visitor) {

    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + "\n";
    }

    public String getText() {
        return text;
    }

    public JSONArray getMetadata() {
        return metadata;
    }
}
