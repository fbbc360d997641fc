/*
 * Holds a delay's type and tillWhen timestamp, both required: a missing or non-numeric key throws
 * JSONException.
 */
package com.evdedex.conversation.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Delay {

    public String type;
    public long tillWhen;

    public Delay(JSONObject json) throws JSONException {
        type = json.getString("type");
        tillWhen = json.getLong("tillWhen");
    }
}
