/*
 * Click action that carries a map position as two required strings.
 */
package com.evdedex.lp_structured_content.data.model.actions;

import com.evdedex.lp_structured_content.data.visitor.StructuredContentElementCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigateAction extends ElementBase {
    private String longitude;
    private String latitude;

    public NavigateAction(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        // Both "lo" and "la" must be present, or JSONException is thrown. The values stay unparsed
        // strings, unlike MapElement, which turns the same keys into floats.
        longitude = jsonObject.getString("lo");
        latitude = jsonObject.getString("la");
    }

    @Override
    public void accept(StructuredContentElementCallback visitor) {

    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + "\n";
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }
}
