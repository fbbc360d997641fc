/*
 * Click action that holds a URI to open, read from JSON when it is constructed.
 */
package com.evdedex.lp_structured_content.data.model.actions;

import com.evdedex.lp_structured_content.data.visitor.StructuredContentElementCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkAction extends ElementBase {
    private String uri;

    public LinkAction(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        // A nested "android" object takes precedence: when it exists, its "uri" is required and
        // the top-level one is ignored. Otherwise the top-level "uri" is required, and a missing
        // key throws JSONException.
        JSONObject android = jsonObject.optJSONObject("android");
        if (android != null) {
            uri = android.getString("uri");
        } else {
            uri = jsonObject.getString("uri");
        }
    }

    @Override
    public void accept(StructuredContentElementCallback visitor) {

    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + "\n";
    }

    public String getUri() {
        return uri;
    }
}
