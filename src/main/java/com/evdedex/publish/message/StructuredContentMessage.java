/*
 * Text message that reports the STRUCTURED_CONTENT type; text handling is inherited from
 * TextMessage.
 */
package com.evdedex.publish.message;

public class StructuredContentMessage extends TextMessage {

    public StructuredContentMessage(String text) {
        super(text);
    }

    @Override
    public MessageType getType() {
        return MessageType.STRUCTURED_CONTENT;
    }
}
