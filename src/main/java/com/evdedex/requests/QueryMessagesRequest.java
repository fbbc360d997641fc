/*
 * Queries a dialog's messages under type ms.QueryMessages, using fields the caller sets directly.
 * The reply array is parsed into conversation events, and entries that fail to parse are skipped.
 */
package com.evdedex.requests;

import com.evdedex.infra.log.AppLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryMessagesRequest extends AbstractRequest {

    /**
     * The caller sets these before serializing. A value of -1 in maxQuantity or olderThanSequence
     * leaves that key out.
     */
    public String dialogId;
    public long olderThanSequence;
    public long newerThanSequence;
    public int maxQuantity;

    @Override
    public String getType() {
        return "ms.QueryMessages";
    }

    @Override
    protected void fillBody(JSONObject request) throws JSONException {
        body.put("dialogId", dialogId);

        // The int default is 0, not -1, so a maxQuantity that was never set is sent as 0.
        if (maxQuantity != -1)
            body.put("maxQuantity", maxQuantity);

        if (olderThanSequence != -1)
            body.put("olderThanSequence", olderThanSequence);

        // NOT OPTIONAL !
        body.put("newerThanSequence", newerThanSequence);
        request.put("body", body);
    }

    public static class QueryMessagesResponse extends com.evdedex.conversation.model.BaseResponse {

        ArrayList<com.evdedex.conversation.event.ConversationEvent> messages;

        /**
         * The base class receives null; only the array is parsed.
         */
        public QueryMessagesResponse(JSONArray jsonArray) throws JSONException {
            super(null);

            parseMessages(jsonArray);
        }

        private void parseMessages(JSONArray jsonArray) throws JSONException {
            messages = new ArrayList<com.evdedex.conversation.event.ConversationEvent>(jsonArray.length());
            // Each element must be a JSON object. A JSONException aborts the whole parse, while an
            // SdkException from one event is logged and drops only that event. For example, five
            // entries with one bad event yield four messages.
            for (int i = 0 ; i < jsonArray.length() ; i ++) {
                try {
                    messages.add(new com.evdedex.conversation.event.ConversationEvent(jsonArray.getJSONObject(i)));
                } catch (com.evdedex.errors.SdkException e) {
                    AppLogger.INSTANCE.warningThrowable("QueryMessagesResponse", "Bad message.", e);
                }
            }
        }

        public ArrayList<com.evdedex.conversation.event.ConversationEvent> getMessages() {
            return messages;
        }
    }

}
