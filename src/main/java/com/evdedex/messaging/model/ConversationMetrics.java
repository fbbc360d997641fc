package com.evdedex.messaging.model;

/**
 * The measures kept for the conversations of one target.
 */
public class ConversationMetrics {

    /**
     * The target id is all it keeps.
     */
    private final String targetId;

    public ConversationMetrics(String targetId) {
        this.targetId = targetId;
    }
}
