/*
 * A plain text message whose payload is the stored text and whose content is that text sanitized.
 */
package com.evdedex.publish.message;

public class TextMessage extends PublishMessage {

    @Override
    public Object getPayload () {
        return getText ();
    }

    private String text;

    public TextMessage(String text) {
        // Null becomes an empty string and other text is trimmed, so getText never returns null.
        if (text == null) {
            this.text = "";
        } else {
            this.text = text.trim();
        }
    }

    public String getText() {
        return text;
    }

    @Override
    public MessageType getType() {
        return MessageType.TEXT;
    }

    @Override
    public String getContent() {
        return sanitize(text);
    }
}
