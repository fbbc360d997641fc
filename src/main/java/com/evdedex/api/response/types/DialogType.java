/*
 * Dialog kinds plus a parser that returns MAIN for empty or unmatched strings. An exact valueOf
 * match is tried first; when that throws, the failure is logged and a case-insensitive match is
 * tried, so "post_survey" gives POST_SURVEY.
 */
package com.evdedex.api.response.types;

import android.text.TextUtils;

import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;

public enum DialogType {
    MAIN, POST_SURVEY, AGENT, OTHER;
    public static DialogType fromString(String type){
        DialogType result = MAIN;
        if (TextUtils.isEmpty(type)) {
            return result;
        }
        try {
            result = DialogType.valueOf(type);
        } catch (Exception ex){
            AppLogger.INSTANCE.errorThrowable("DialogType", ErrorCodes.ERR_00000060,"Failed to parse DialogType from string: " + type, ex);

            for (DialogType dialogType : DialogType.values()) {
                if (dialogType.name().equalsIgnoreCase(type)) {
                    return dialogType;
                }
            }
        }
        return result;
    }
}
