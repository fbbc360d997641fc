/*
 * Tappable map node that stores a position as floats parsed from the "la" and "lo" strings.
 */
package com.evdedex.lp_structured_content.model.tree.node.content;

import com.evdedex.lp_structured_content.model.tree.node.ClickableNode;
import com.evdedex.lp_structured_content.data.visitor.StructuredContentElementCallback;
import com.evdedex.lp_structured_content.utils.FloatParser;

import org.json.JSONException;
import org.json.JSONObject;

public class MapElement extends ClickableNode {
    private float longitude;
    private float latitude;

    /**
     * Empty map node with type "map" and both coordinates 0.
     */
    public MapElement() {
        super("map");
    }

    public MapElement(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        // Both keys are required, and a missing one throws JSONException. Each string goes to
        // FloatParser with 0 as its second argument.
        String latStr = jsonObject.getString("la");
        String lonStr = jsonObject.getString("lo");
        latitude = FloatParser.parse(latStr, 0);
        longitude = FloatParser.parse(lonStr, 0);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() +
                " - " + latitude + " : " + longitude +
                " \n";
    }

    @Override
    public void accept(StructuredContentElementCallback visitor) {
        visitor.visit(this);
    }

    public float getLongitude() {
        return longitude;
    }

    public float getLatitude() {
        return latitude;
    }
}
