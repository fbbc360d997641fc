/*
 * Sends an update of a conversation's TTR field, carrying its alert mode and value, and only logs
 * the server's StringResponse. The caller gets no callback, so the outcome shows up only in the
 * debug log.
 */
package com.evdedex.messaging.request.conversation;

import com.evdedex.api.response.types.AlertMode;
import com.evdedex.requests.EmptyRequest;
import com.evdedex.requests.NamedRequest;
import com.evdedex.requests.UpdateConversationFieldRequest;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.socket.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for changing the conversation TTR.
 */
public class ChangeConversationTTRRequest extends NamedRequest<EmptyRequest.StringResponse, ChangeConversationTTRRequest> {
    private String conversationId;
    private AlertMode ttrType;
    private int ttr;

    public ChangeConversationTTRRequest(String requestId, String conversationId, AlertMode ttrType, int ttr) {
        super(requestId);
        this.conversationId = conversationId;
        this.ttrType = ttrType;
        this.ttr = ttr;
    }

    @Override
    protected String getName() {
        return "ChangeConversationTTRRequest";
    }

    @Override
    protected String buildBody() {
        // The body names the field "TTRField" and carries the alert mode and TTR value exactly as
        // the constructor received them. The request id from NamedRequest is serialized into the
        // body.
        return new UpdateConversationFieldRequest(conversationId, "TTRField", ttrType, ttr).serialize(getRequestId());
    }

    @Override
    protected ResponseHandler<EmptyRequest.StringResponse, ChangeConversationTTRRequest> createResponseHandler() {
        return new ResponseHandler<EmptyRequest.StringResponse, ChangeConversationTTRRequest>() {
            @Override
            protected boolean handleResponse(EmptyRequest.StringResponse response) {
                return handleStringResponse(response);
            }

            @Override
            protected EmptyRequest.StringResponse parse(JSONObject raw) throws JSONException {
                return parseResponse(raw);
            }

            @Override
            public String getType() {
                return "StringResponse";
            }

            protected EmptyRequest.StringResponse parseResponse(JSONObject raw) throws JSONException {
                return new EmptyRequest.StringResponse(raw);
            }

            // Returns true whatever code msg holds, so error replies are logged and accepted the
            // same way as successes.
            protected boolean handleStringResponse(EmptyRequest.StringResponse msg) {
                AppLogger.instance.debug(getName(), "Got change ttr response: " + msg.getBody());
                return true;
            }
        };
    }

}
