/*
 * Looks up the target's stored conversation, sends a field update for it over the shared socket
 * under that conversation's brand, and turns the reply into one listener call. The body is
 * serialized with the request's own id, and the handler parses the reply as a string response.
 * Each path, whether success, refusal or lost socket, calls the listener without a null check, so
 * setListener must come before execute.
 */
package com.evdedex.messaging.command;

import com.evdedex.api.response.types.ConversationStatus;
import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.Task;
import com.evdedex.infra.network.socket.ResponseHandler;
import com.evdedex.infra.network.socket.SocketManager;
import com.evdedex.messaging.model.AmsAccount;
import com.evdedex.messaging.model.ConversationRecord;
import com.evdedex.messaging.model.Conversations;
import com.evdedex.requests.EmptyRequest;
import com.evdedex.requests.NamedRequest;
import com.evdedex.requests.UpdateConversationFieldRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves the target's current conversation on the server (its state field set to CLOSE); the
 * listener gets the conversation's id, or the error (a refusal, or the socket closing first).
 */
public class ResolveConversationCommand implements Task {

    private final Conversations conversations;
    private final String targetId;
    private ResultCallback<String, Throwable> listener;

    public ResolveConversationCommand(Conversations conversations, String targetId, AmsAccount account) {
        this.conversations = conversations;
        this.targetId = targetId;
    }

    /**
     * Must be set before execute; every outcome goes here.
     */
    public void setListener(ResultCallback<String, Throwable> listener) {
        this.listener = listener;
    }

    @Override
    public void execute() {
        ConversationRecord conversation = conversations.getConversation(targetId);
        // The id is captured once, so each handler reports the conversation that was asked for.
        String conversationId = conversation.getConversationId();
        SocketManager.getInstance().send(new NamedRequest<EmptyRequest.StringResponse, NamedRequest>(conversation.getBrandId()) {
            @Override
            protected String buildBody() {
                // Serializing with getRequestId() ties this body to the handler below, which
                // receives the reply to this request.
                return new UpdateConversationFieldRequest(conversationId, UpdateConversationFieldRequest.getFieldName(), ConversationStatus.CLOSE)
                        .serialize(getRequestId());
            }

            @Override
            protected ResponseHandler<EmptyRequest.StringResponse, NamedRequest> createResponseHandler() {
                return new ResponseHandler<EmptyRequest.StringResponse, NamedRequest>() {
                    @Override
                    protected EmptyRequest.StringResponse parse(JSONObject raw) throws JSONException {
                        return new EmptyRequest.StringResponse(raw);
                    }

                    @Override
                    protected boolean handleResponse(EmptyRequest.StringResponse response) {
                        // A status code below 400 counts as success: a code of 200 gives onSuccess
                        // with the id, while 404 gives an error carrying the reply's body.
                        if (response.code < 400) {
                            listener.onSuccess(conversationId);
                        } else {
                            listener.onError(new Exception("Resolving " + conversationId + " failed: " + response.getBody()));
                        }
                        return true;
                    }

                    @Override
                    protected void onRequestLost() {
                        // Runs when the socket closes before any reply arrives, so the listener
                        // still hears an outcome.
                        listener.onError(new Exception("Socket closed before " + conversationId + " was resolved"));
                    }
                };
            }
        });
    }
}
