package com.evdedex.conversation.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event of a conversation message: its type and, for content, the content type and message;
 * for a status, the status and the sequences it is for; for a chat state, the state.
 */
public class Event {

    public String type;
    public String contentType;
    public String message;
    public String status;
    public int[] sequenceList;
    public String chatState;
    private final JSONObject json;

    public Event(JSONObject json) throws JSONException {
        this.json = json;
        // Only type is required; a missing type throws JSONException.
        type = json.getString("type");
        contentType = json.optString("contentType", null);
        Object content = json.opt("message");
        // message may be a string or a nested JSON value, and either is kept as its text.
        message = content != null ? content.toString() : null;
        status = json.optString("status", null);
        chatState = json.optString("chatState", null);
        JSONArray sequences = json.optJSONArray("sequenceList");
        // Without a sequenceList the field stays null, not empty. A non-integer entry throws.
        if (sequences != null) {
            sequenceList = new int[sequences.length()];
            for (int i = 0; i < sequenceList.length; i++) {
                sequenceList[i] = sequences.getInt(i);
            }
        }
    }

    @Override
    public String toString() {
        // This returns the JSON as received, not the parsed fields.
        return json.toString();
    }
}
