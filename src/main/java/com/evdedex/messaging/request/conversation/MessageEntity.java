package com.evdedex.messaging.request.conversation;

import com.evdedex.conversation.data.ArrayHolder;
import com.evdedex.conversation.data.ContentType;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.socket.ResponseHandler;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.publish.message.FileMessage;
import com.evdedex.publish.message.PublishMessage;
import com.evdedex.publish.message.TextMessage;
import com.evdedex.requests.EmptyRequest;
import com.evdedex.requests.NamedRequest;
import com.evdedex.requests.PublishEventRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for publishing a consumer's message (a ContentEvent) on a dialog. The reply gives the
 * message its sequence in the dialog: the stored message (by its event id) is then sent, and its
 * publish timeout is taken back; a refusal fails it (ERROR).
 */
public class MessageEntity extends NamedRequest<PublishEventRequest.PublishEventResponse, MessageEntity> {

    private final MessagingComponents messaging;
    private final String eventId;
    private String dialogId;
    private String conversationId;
    private PublishMessage message;
    private ContentType contentType = ContentType.text_plain;
    private ArrayHolder metadata;

    /**
     * The conversation id is the dialog id (that of a conversation's main dialog) until it is set.
     */
    public MessageEntity(MessagingComponents messaging, String eventId, String targetId, String consumerId, String dialogId, String brandId) {
        super(brandId);
        this.messaging = messaging;
        this.eventId = eventId;
        this.dialogId = dialogId;
        // Until setConversationId is called, both ids in the published event are the dialog id.
        conversationId = dialogId;
    }

    public void setMessage(String message) {
        this.message = new TextMessage(message);
    }

    /** Publishes a shared file (hosted/file) instead of a text. */
    public void setMessage(FileMessage message) {
        this.message = message;
        // The content type changes only here; text messages keep the text_plain default.
        contentType = ContentType.hosted_file;
    }

    public void setMetadata(ArrayHolder metadata) {
        this.metadata = metadata;
    }

    /**
     * Returns this so the setters can be chained on a new request.
     */
    public MessageEntity setDialogId(String dialogId) {
        this.dialogId = dialogId;
        return this;
    }

    public MessageEntity setConversationId(String conversationId) {
        this.conversationId = conversationId;
        return this;
    }

    /** The request's place in the socket's sequence of requests, which its reply carries back. */
    public long getSequence() {
        // Same value as the request id, which both reply handlers use to clear the timeout entry.
        return getRequestId();
    }

    /** The event id of the stored message. */
    public String getMessageId() {
        return eventId;
    }

    @Override
    protected String getName() {
        return "MessageEntity";
    }

    @Override
    protected String buildBody() {
        // The event id goes in the body, so the stored message and the published event share an
        // id.
        return new PublishEventRequest(dialogId, conversationId, message, PublishEventRequest.EventType.ContentEvent,
                contentType, eventId, metadata).serialize(getRequestId());
    }

    @Override
    protected ResponseHandler<PublishEventRequest.PublishEventResponse, MessageEntity> createResponseHandler() {
        return new ResponseHandler<PublishEventRequest.PublishEventResponse, MessageEntity>() {
            @Override
            protected PublishEventRequest.PublishEventResponse parse(JSONObject raw) throws JSONException {
                return new PublishEventRequest.PublishEventResponse(raw);
            }

            @Override
            public String getType() {
                return "ms.PublishEventResponse";
            }

            @Override
            protected boolean handleResponse(PublishEventRequest.PublishEventResponse response) {
                // The timeout entry is cleared first, so a late timer cannot fail a message the
                // server has already accepted. The long request id is narrowed to int, the timeout
                // queue's key type.
                messaging.messages.timeoutQueue.removeMessage((int) getRequestId());
                AppLogger.INSTANCE.debug(getName(), "Message " + eventId + " published, sequence " + response.getResult().sequence);
                // The stored message is found by its event id, not by the request id.
                messaging.messages.markSent(eventId, response.getResult().sequence);
                return true;
            }

            @Override
            protected ResponseHandler handlerFor(String type) {
                // Only a StringResponse gets a handler here; any other type gets null.
                return "StringResponse".equals(type) ? refusalHandler() : null;
            }
        };
    }

    /** Handles the server's refusal (a StringResponse with the error). */
    private ResponseHandler<EmptyRequest.StringResponse, MessageEntity> refusalHandler() {
        return new ResponseHandler<EmptyRequest.StringResponse, MessageEntity>() {
            @Override
            protected EmptyRequest.StringResponse parse(JSONObject raw) throws JSONException {
                return new EmptyRequest.StringResponse(raw);
            }

            @Override
            protected boolean handleResponse(EmptyRequest.StringResponse response) {
                // Cleared before the state change, as on success, so the message is not failed a
                // second time by its timeout.
                messaging.messages.timeoutQueue.removeMessage((int) getRequestId());
                AppLogger.INSTANCE.warning(MessageEntity.this.getName(), "Message " + eventId + " refused (" + response.code + "): " + response.getBody());
                // The server's code and body are only logged; the message just becomes ERROR.
                messaging.messages.updateState(eventId, ChatMessage.MessageState.ERROR);
                return true;
            }
        };
    }
}
