package com.evdedex.messaging.task;

/**
 * Fetches the dialogs of conversations from the server they came from.
 */
public class DialogQueryRequest {

    /**
     * Where a conversation's data came from: the live subscription (UMS) or the history (INCA).
     */
    public enum ConversationSource {
        UMS, INCA
    }
}
