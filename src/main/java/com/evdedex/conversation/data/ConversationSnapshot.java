/*
 * Parses a conversation payload with the common ConversationData logic, taking the conversation id
 * from the payload's convId field.
 */
package com.evdedex.conversation.data;

import com.evdedex.errors.SdkError;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationSnapshot extends ConversationData {

    public ConversationSnapshot(JSONObject json) throws JSONException, SdkError {
        super(json, null);
    }
}
