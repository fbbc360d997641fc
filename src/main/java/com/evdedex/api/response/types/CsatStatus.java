/*
 * Survey fill status: an empty or null name gives EMPTY, and any other name must match a constant
 * exactly, since valueOf throws otherwise.
 */
package com.evdedex.api.response.types;

import android.text.TextUtils;

/**
 * Csat Status Enum
 */
public enum CsatStatus {
    FILLED,
    PARTIALLY_FILLED,
    SKIPPED,
    EMPTY;

    public static CsatStatus fromString(String name) {
        if(TextUtils.isEmpty(name)){
            return CsatStatus.EMPTY;
        } else {
            return CsatStatus.valueOf(name);
        }
    }
}
