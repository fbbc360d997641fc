package com.evdedex.conversation.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A conversation's time to respond: its AlertMode name and its value in seconds.
 */
public class Ttr {

    public String type;
    public long value;

    public Ttr(JSONObject json) throws JSONException {
        type = json.getString("ttrType");
        // A missing value becomes 0, while a missing ttrType throws.
        value = json.optLong("value");
    }
}
