package com.evdedex.publish.message;

/**
 * Abstract class represents a publish a message entity.
 *
 */
public abstract class PublishMessage implements PayloadSource {

    /**
     * The message type.
     */
    public enum MessageType {
        TEXT, FILE, JSON, FORM_INVITATION, FORM_SUBMISSION, STRUCTURED_CONTENT
    }

    /**
     * Get the message type.
     *
     * @return Message type.
     */
    public abstract MessageType getType();

    /**
     * Get the message content.
     *
     * @return Message content (text, etc...)
     */
    public abstract String getContent();

    /**
     * Sanitize the input from leading whitespace and invisible characters
     *
     * @param input the input string
     * @return A sanitized input
     */
    public String sanitize(String input) {
        input = input.replaceAll("^\\s+", "");

        // Remove zero-width characters and the byte order mark
        input = input.replaceAll("\u200B", "");
        input = input.replaceAll("\u200C", "");
        input = input.replaceAll("\u200D", "");
        input = input.replaceAll("\uFEFF", "");

        return input;
    }
}
