package com.evdedex.infra.utils;

/**
 * A message that the consumer typed, in its three forms: raw, as stored on the device and as sent
 * to the server; masked when either stored or sent form hides part of it. The raw form is the text
 * as typed, or for a masked message the system message that tells of its masking, which the device
 * shows beside it.
 */
public class MaskedMessage {

    private final String rawMessage;
    /**
     * The only field that changes after construction; setDbMessage can replace the stored form
     * later.
     */
    private String dbMessage;
    private final String serverMessage;
    private final boolean masked;

    /**
     * masked is taken as given, not worked out from the three texts.
     */
    public MaskedMessage(String rawMessage, String dbMessage, String serverMessage, boolean masked) {
        this.rawMessage = rawMessage;
        this.dbMessage = dbMessage;
        this.serverMessage = serverMessage;
        this.masked = masked;
    }

    public String getRawMessage() {
        return rawMessage;
    }

    public String getDbMessage() {
        return dbMessage;
    }

    public void setDbMessage(String dbMessage) {
        this.dbMessage = dbMessage;
    }

    public String getServerMessage() {
        return serverMessage;
    }

    public boolean isMasked() {
        return masked;
    }
}
