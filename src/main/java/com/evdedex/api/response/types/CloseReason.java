/*
 * Parses a close-reason string, defaulting to SYSTEM for empty or null input and for names no
 * constant matches. An exact valueOf match is tried first; when that throws, the failure is logged
 * and a case-insensitive match is tried, so "agent" gives AGENT.
 */
package com.evdedex.api.response.types;

import android.text.TextUtils;

import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;

/**
 * Enum that represent why conversation has been closed.
 */
public enum CloseReason {
    CONSUMER,
    AGENT,
    SYSTEM,
    TIMEOUT;

    public static CloseReason fromString(String closureString) {
        CloseReason closureByReason = SYSTEM;
        if (TextUtils.isEmpty(closureString)) {
            return closureByReason;
        }
        try {
            closureByReason = CloseReason.valueOf(closureString);
        } catch (Exception ex) {
            AppLogger.INSTANCE.errorThrowable("CloseReason",ErrorCodes.ERR_00000057,"Failed to parse CloseReason from string: " + closureString, ex);

            // This pass runs only after the log call, so an input such as "timeout" is logged as a
            // failure yet still returns TIMEOUT.
            for (CloseReason reason : CloseReason.values()) {
                if (reason.name().equalsIgnoreCase(closureString)) {
                    return reason;
                }
            }
        }
        return closureByReason;
    }
}
