package com.evdedex.conversation.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event of a conversation message: its type and, for content, the content type and message.
 */
public class Event {

    public String type;
    public String contentType;
    public String message;
    private final JSONObject json;

    public Event(JSONObject json) throws JSONException {
        this.json = json;
        type = json.getString("type");
        contentType = json.optString("contentType", null);
        Object content = json.opt("message");
        message = content != null ? content.toString() : null;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
