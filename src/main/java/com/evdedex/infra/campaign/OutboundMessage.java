package com.evdedex.infra.campaign;

/** An outbound campaign's message; its content, when structured, as JSON. */
public class OutboundMessage {

    /**
     * Kept as raw JSON text, and nothing here parses or checks it.
     */
    private final String contentJson;

    public OutboundMessage(String contentJson) {
        this.contentJson = contentJson;
    }

    public String getContentJson() {
        return contentJson;
    }
}
