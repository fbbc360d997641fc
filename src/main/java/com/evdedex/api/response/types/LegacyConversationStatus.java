/*
 * Mirrors the constant names of ConversationStatus and converts between the two by name, not by
 * ordinal. Matching ignores case, and null or unmatched names give CLOSE, so "queued" gives
 * QUEUED.
 */
package com.evdedex.api.response.types;

public enum  LegacyConversationStatus {
    CLOSE, LOCKED, OPEN, PENDING, QUEUED;

    public static LegacyConversationStatus fromConversationStatus(ConversationStatus status) {
        if (status == null)
            return CLOSE;
        return fromString(status.name());
    }

    public static LegacyConversationStatus fromString(String statusName) {
        if (statusName == null)
            return CLOSE;
        LegacyConversationStatus result = CLOSE;
        for (LegacyConversationStatus status : LegacyConversationStatus.values()) {
            if (status.name().equalsIgnoreCase(statusName))
                result = status;
        }
        return result;
    }

}
