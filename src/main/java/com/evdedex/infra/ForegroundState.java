package com.evdedex.infra;

import android.os.Bundle;

import com.evdedex.infra.utils.LocalBroadcast;

/**
 * Which account's conversation screen is in the foreground, as the screen tells it; each change
 * also goes out as the SCREEN_FOREGROUND_ACTION broadcast (brand_id, target_id, is_foreground).
 */
public class ForegroundState {

    private static final ForegroundState instance = new ForegroundState();

    /**
     * One target at most is held. The field is volatile so that readers on other threads see the
     * latest value.
     */
    private volatile String foregroundTarget;

    public static ForegroundState getInstance() {
        return instance;
    }

    public void setForeground(String brandId, String targetId, boolean foreground) {
        if (foreground) {
            foregroundTarget = targetId;
        } else if (targetId != null && targetId.equals(foregroundTarget)) {
            foregroundTarget = null;
        }
        Bundle extras = new Bundle();
        extras.putString("brand_id", brandId);
        extras.putString("target_id", targetId);
        extras.putBoolean("is_foreground", foreground);
        // The broadcast goes out even when the stored target did not change.
        LocalBroadcast.sendBroadcast("SCREEN_FOREGROUND_ACTION", extras);
    }

    public boolean isBrandForeground(String brandId) {
        return brandId != null && brandId.equals(foregroundTarget);
    }

    /** The screen of a target (the account) shows its conversations. */
    public boolean isConversationInForeground(String targetId) {
        return isBrandForeground(targetId);
    }
}
