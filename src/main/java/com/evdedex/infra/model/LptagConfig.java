package com.evdedex.infra.model;

/**
 * The account's LPTag settings for the app: whether auto messages are on, and the retry timeout
 * and count. All off and zero by default.
 */
public class LptagConfig {

    private boolean autoMessage;
    private int timeout;
    private int maxRetries;

    public boolean isAutoMessage() {
        return autoMessage;
    }

    public void setAutoMessage(boolean autoMessage) {
        this.autoMessage = autoMessage;
    }

    /**
     * Stored as given, with no range check, so zero or negative values are kept.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }
}
