package com.evdedex.conversation.data;

import com.evdedex.errors.SdkError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of one conversation change: the conversation id and its details.
 */
public class ChangeResult {

    public String conversationId;
    public ConversationHistory conversationDetails;

    /**
     * The details object is required; its conversation id is this change's convId.
     */
    public ChangeResult(JSONObject json) throws JSONException, SdkError {
        // A missing convId does not throw here, but a missing conversationDetails object throws
        // JSONException.
        conversationId = json.optString("convId");
        conversationDetails = new ConversationHistory(json.getJSONObject("conversationDetails"), conversationId);
    }
}
