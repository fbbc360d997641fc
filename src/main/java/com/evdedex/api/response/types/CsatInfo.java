/*
 * Reads survey data from the "csat" object of a JSON message and reduces it to a state. The
 * constructor fills rate, resolution confirmation and status, then computes the state once;
 * getState logs that state and returns it.
 */
package com.evdedex.api.response.types;

import com.evdedex.infra.log.AppLogger;

import org.json.JSONObject;

/**
 * Csat Model
 */
public class CsatInfo {

    public enum CsatState {
        NO_VALUE(-1),
        NOT_SHOWN(0),
        SHOWN(1),
        NO_NEED_TO_SHOW(2);

        private final int value;

        CsatState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Reverse lookup by number, so 1 gives SHOWN and an unknown value such as 7 gives
         * NO_VALUE.
         */
        public static CsatState fromValue(int value){
            for (CsatState state : CsatState.values()) {
                if (state.getValue() == value) {
                    return state;
                }
            }
            return NO_VALUE;
        }
    }

    /**
     * -1 means no rating, and an absent or JSON-null csatRate keeps it.
     */
    public int csatRate = -1;
    public String resolutionConfirmation;
    public CsatStatus status;

    private CsatState state = CsatState.NO_VALUE;

    /**
     * When "csat" is absent or null, the fields keep their defaults, status stays null, and the
     * state becomes NOT_SHOWN.
     */
    public CsatInfo(JSONObject jsonObject) {
        JSONObject csatJsonObject = jsonObject.optJSONObject("csat");

        if (csatJsonObject != null && !jsonObject.isNull("csat")) {
            csatRate = csatJsonObject.isNull("csatRate") ? -1 : csatJsonObject.optInt("csatRate", -1);
            resolutionConfirmation = csatJsonObject.isNull("csatResolutionConfirmation") ? null : csatJsonObject.optString("csatResolutionConfirmation", null);
            final String statusString = csatJsonObject.isNull("status") ? null : csatJsonObject.optString("status", null);
            status = CsatStatus.fromString(statusString);
        }
        updateState();
    }

    private void updateState(){
        // A positive rate, a SKIPPED status or any confirmation string counts as shown. For
        // example, rate 0 with status FILLED and no confirmation gives NOT_SHOWN.
        if(csatRate <= 0 && status != CsatStatus.SKIPPED && resolutionConfirmation == null){
            state = CsatState.NOT_SHOWN;
        } else {
            state = CsatState.SHOWN;
        }
    }

    public CsatState getState() {
        AppLogger.INSTANCE.debug("CSAT", "CSAT state = " + state.name());
        return state;
    }
}
