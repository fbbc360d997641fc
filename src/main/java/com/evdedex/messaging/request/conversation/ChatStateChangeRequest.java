/*
 * Publishes a ChatState for one dialog of a conversation as a ChatStateEvent, and discards the
 * server's reply. The body is built only from the dialog id, the conversation id, the event type
 * and the state held here. The handler parses replies named ms.PublishEventResponse and does
 * nothing further with them.
 */
package com.evdedex.messaging.request.conversation;

import com.evdedex.requests.NamedRequest;
import com.evdedex.requests.PublishEventRequest;
import com.evdedex.infra.model.types.ChatState;
import com.evdedex.infra.network.socket.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for publishing a chat state change.
 */
public class ChatStateChangeRequest extends NamedRequest<PublishEventRequest.PublishEventResponse, ChatStateChangeRequest> {
    private String dialogId;
    private String conversationId;
    /**
     * Fixed to ChatStateEvent. No constructor argument or setter changes it, so every instance
     * publishes the same event type.
     */
    private PublishEventRequest.EventType eventType = PublishEventRequest.EventType.ChatStateEvent;
    private ChatState state;

    public ChatStateChangeRequest(String requestId, String dialogId, String conversationId, ChatState state) {
        super(requestId);
        this.dialogId = dialogId;
        this.conversationId = conversationId;
        this.state = state;
    }

    @Override
    protected String getName() {
        return "ChatStateChangeRequest";
    }

    @Override
    protected String buildBody() {
        // The body carries the dialog id, conversation id, event type and state. Nothing else
        // from this object is sent.
        return new PublishEventRequest(dialogId, conversationId, eventType, state).serialize(getRequestId());
    }

    @Override
    protected ResponseHandler<PublishEventRequest.PublishEventResponse, ChatStateChangeRequest> createResponseHandler() {
        return new ResponseHandler<PublishEventRequest.PublishEventResponse, ChatStateChangeRequest>() {
            @Override
            protected boolean handleResponse(PublishEventRequest.PublishEventResponse response) {
                return handlePublishResponse(response);
            }

            @Override
            protected PublishEventRequest.PublishEventResponse parse(JSONObject raw) throws JSONException {
                return parseResponse(raw);
            }

            // Names the reply type that this handler parses into a PublishEventResponse.
            @Override
            public String getType() {
                return "ms.PublishEventResponse";
            }

            protected PublishEventRequest.PublishEventResponse parseResponse(JSONObject raw) throws JSONException {
                return new PublishEventRequest.PublishEventResponse(raw);
            }

            // Returns true without reading msg, so any parsed reply counts as handled whatever it
            // contains.
            protected boolean handlePublishResponse(PublishEventRequest.PublishEventResponse msg) {
                // discard
                return true;
            }
        };
    }

}
