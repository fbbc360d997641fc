/*
 * Conversation statuses with two lookups that return CLOSE instead of failing.
 */
package com.evdedex.api.response.types;

import android.text.TextUtils;

public enum ConversationStatus {
    CLOSE,
    LOCKED,
    OPEN,
    PENDING,
    QUEUED;

    /**
     * The index follows declaration order, so 2 gives OPEN, 4 gives QUEUED, and 5 or higher gives
     * CLOSE.
     */
    public static ConversationStatus byIndex(int index) {

        ConversationStatus[] conversationStatuses = ConversationStatus.values();
        if (conversationStatuses.length > index) {
            return conversationStatuses[index];
        }
        return ConversationStatus.CLOSE;
    }

    /**
     * Names must match exactly, so "OPEN" gives OPEN, while "open", empty or null give CLOSE.
     */
    public static ConversationStatus fromString(String conversationStatusString) {

        if (TextUtils.isEmpty(conversationStatusString)) {
            return CLOSE;
        }

        ConversationStatus result = CLOSE;
        for (ConversationStatus status : ConversationStatus.values()) {
            if (status.name().equals(conversationStatusString)) {
                result = status;
            }
        }

        return result;
    }
}
