/*
 * Holds one dialog message. Every field except its sequence and metadata is final; those two can
 * be set after construction. The short constructor fills in a sequence of -1 and the plain-text
 * MIME type. The content type is kept as a MIME string and turned into a ContentType only when
 * asked for.
 */
package com.evdedex.messaging.model;

import com.evdedex.conversation.data.ContentType;
import com.evdedex.infra.utils.CryptoVersion;

/**
 * A message of a dialog as it is stored and shown: who sent it, its text, where it came from
 * (MessageSource) and how far its delivery got (MessageState).
 */
public class ChatMessage {

    public enum MessageSource {
        CONSUMER, CONSUMER_MASKED, CONSUMER_URL, CONSUMER_URL_MASKED, CONSUMER_VOICE, CONSUMER_DOCUMENT,
        SYSTEM_MASKED, BRAND, AGENT_STRUCTURED_CONTENT, AGENT
    }

    public enum MessageState {
        PENDING, QUEUED, RECEIVED, ERROR, ACCEPT, READ
    }

    private final String originatorId;
    private final String text;
    private final long timeStamp;
    private final String dialogId;
    private final String eventId;
    private final MessageSource messageType;
    private final MessageState messageState;
    private final String contentType;
    private final CryptoVersion cryptoVersion;
    /**
     * Not final: it is -1 when the message was built without a sequence (the short constructor),
     * and setSequence can change it later.
     */
    private int sequence;
    /**
     * Neither constructor takes it, so it stays null until setMetadata is called.
     */
    private String metadata;

    public ChatMessage(String originatorId, String text, long timeStamp, String dialogId, String eventId, MessageSource messageType,
                       MessageState messageState, CryptoVersion cryptoVersion) {
        // Delegates with sequence -1 and ContentType.text_plain's MIME type, so messages built
        // this way count as plain text.
        this(originatorId, text, timeStamp, dialogId, eventId, messageType, messageState, -1, ContentType.text_plain.getMimeType(), cryptoVersion);
    }

    public ChatMessage(String originatorId, String text, long timeStamp, String dialogId, String eventId, MessageSource messageType,
                       MessageState messageState, int sequence, String contentType, CryptoVersion cryptoVersion) {
        this.originatorId = originatorId;
        this.text = text;
        this.timeStamp = timeStamp;
        this.dialogId = dialogId;
        this.eventId = eventId;
        this.messageType = messageType;
        this.messageState = messageState;
        this.sequence = sequence;
        this.contentType = contentType;
        this.cryptoVersion = cryptoVersion;
    }

    public String getOriginatorId() {
        return originatorId;
    }

    public String getText() {
        return text;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getDialogId() {
        return dialogId;
    }

    public String getEventId() {
        return eventId;
    }

    public MessageSource getMessageType() {
        return messageType;
    }

    public MessageState getMessageState() {
        return messageState;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Returns the raw MIME string given to the constructor; getContentType returns the parsed
     * form.
     */
    public String getMimeType() {
        return contentType;
    }

    /**
     * Parses on every call rather than caching; for an unrecognised MIME string the result is
     * whatever ContentType.fromMimeType gives.
     */
    public ContentType getContentType() {
        return ContentType.fromMimeType(contentType);
    }

    public CryptoVersion getCryptoVersion() {
        return cryptoVersion;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }
}
