/*
 * Plain conversation request under type cm.RequestConversation whose fillBody adds nothing, so the
 * frame has no body key. ConsumerRequestConversation extends it with a full body. Its response
 * pulls conversationId out of the reply body.
 */
package com.evdedex.requests;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestConversationRequest extends AbstractRequest {

    @Override
    public String getType() {
        return "cm.RequestConversation";
    }

    @Override
    protected void fillBody(JSONObject request) throws JSONException {
    }

    public static class RequestConversationResponse extends com.evdedex.conversation.model.BaseResponse<RequestConversationResponse.ConversationIdBody> {

        ConversationIdBody conversation = new ConversationIdBody();

        public RequestConversationResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            JSONObject body = jsonObject.getJSONObject("body");
            // getString throws if conversationId is missing, so no response is built without it.
            conversation.conversationId = body.getString("conversationId");
        }

        public ConversationIdBody getConversation() {
            return conversation;
        }

        public static class ConversationIdBody {
            public String conversationId;

            @Override
            public String toString() {
                return conversationId;
            }
        }

        @Override
        public String toString() {
            // For example, conversation id "c1" prints as { response: { body: 'c1' } }.
            return "{ response: { body: '" + getConversation().toString() + "' } }";
        }
    }

}
