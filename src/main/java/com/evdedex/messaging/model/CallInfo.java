/*
 * Holds the state of a collaboration call read from a JSON object, writes it back to JSON, and
 * classifies it by comparing the notification key, session state and mode with CallStates
 * constants. isCallPending is built from isSessionEnded, isSessionActive and isCallActive, so all
 * three read the same sessionState and notificationKey fields.
 */
package com.evdedex.messaging.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.evdedex.infra.log.AppLogger;
import com.evdedex.messaging.background.CallStates;

/**
 * Collaboration call state parsed from JSON; a key that is missing leaves its field null, or 0 for
 * expires (as does an expires that is not a number).
 */
public class CallInfo {

    public String dialogId;
    public String mode;
    /**
     * Stays 0 when the key is absent, and is also 0 when the value is present but optDouble cannot
     * read it as a number.
     */
    public double expires;
    public String serviceId;
    public String sessionState;
    public String notificationKey;
    public String callLink;

    public CallInfo(JSONObject jsonObject) {
        // Keys are read in a fixed order, so a JSONException on one key skips every key after it.
        // For example, a failure at sessionState leaves serviceId, mode, notificationKey and
        // callLink null.
        try {
            if (jsonObject.has("dialogId")) {
                dialogId = jsonObject.getString("dialogId");
            }
            if (jsonObject.has("expires")) {
                expires = jsonObject.optDouble("expires", 0);
            }
            if (jsonObject.has("sessionState")) {
                sessionState = jsonObject.getString("sessionState");
            }
            if (jsonObject.has("serviceId")) {
                serviceId = jsonObject.getString("serviceId");
            }
            if (jsonObject.has("mode")) {
                mode = jsonObject.getString("mode");
            }
            if (jsonObject.has("notificationKey")) {
                notificationKey = jsonObject.getString("notificationKey");
            }
            if (jsonObject.has("callLink")) {
                callLink = jsonObject.getString("callLink");
            }
        } catch (JSONException e) {
            // The error is not rethrown, so the object keeps whatever fields were set before the
            // failure.
            e.printStackTrace();
        }
    }

    /**
     * Writes the seven fields under the same key names the constructor reads, so the result can be
     * parsed back. On a JSONException it returns null rather than a partial object.
     */
    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("serviceId", serviceId);
            jsonObject.put("expires", expires);
            jsonObject.put("sessionState", sessionState);
            jsonObject.put("dialogId", dialogId);
            jsonObject.put("mode", mode);
            jsonObject.put("notificationKey", notificationKey);
            jsonObject.put("callLink", callLink);

            return jsonObject;
        } catch (JSONException e) {
            AppLogger.instance.warningThrowable("CoBrowseMetadata", "getJsonString: error parsing quick reply json", e);
            return null;
        }
    }


    /**
     * Maps each known notificationKey to its event name by exact, case-sensitive comparison. Any
     * other key, including null, gives null.
     */
    public String getCallEventType() {
        if ("invited".equals(notificationKey)) {
            return "COLLABORATION_CALL_INVITED";
        } else if ("accepted".equals(notificationKey)) {
            return "COLLABORATION_CALL_ACCEPTED";
        } else if ("declined".equals(notificationKey)) {
            return "COLLABORATION_CALL_DECLINED";
        } else if ("ended".equals(notificationKey)) {
            return "COLLABORATION_CALL_ENDED";
        } else if ("ended_by_consumer".equals(notificationKey)) {
            return "COLLABORATION_CALL_ENDED_BY_CONSUMER";
        } else if ("ended_by_agent".equals(notificationKey)) {
            return "COLLABORATION_CALL_ENDED_BY_AGENT";
        } else if ("timeout".equals(notificationKey)) {
            return "COLLABORATION_CALL_TIMEOUT";
        } else if ("not_joined".equals(notificationKey)) {
            return "COLLABORATION_CALL_NOT_JOINED";
        } else if ("joined".equals(notificationKey)) {
            return "COLLABORATION_CALL_JOINED";
        } else if ("cancel_invitation".equals(notificationKey)) {
            return "COLLABORATION_CALL_CANCEL_INVITATION";
        } else if ("consumer_left".equals(notificationKey)) {
            return "COLLABORATION_CALL_CONSUMER_LEFT";
        }
        return null;
    }

    public boolean isInvitation(){
        return CallStates.KEY_INVITED.equals(notificationKey);
    }

    /**
     * Because && binds tighter than ||, this is true only when sessionState is the in-call state
     * and the notification key is the invited, accepted or joined key.
     */
    public boolean isCallActive() {
        return (CallStates.KEY_INVITED.equals(notificationKey) || CallStates.KEY_ACCEPTED.equals(notificationKey)) && CallStates.SESSION_STATE_IN_CALL.equals(sessionState)
                || CallStates.KEY_JOINED.equals(notificationKey) && CallStates.SESSION_STATE_IN_CALL.equals(sessionState);
    }

    public boolean isSessionActive(){
        return CallStates.SESSION_STATE_ACTIVE.equals(sessionState);
    }

    /**
     * An ended session always gives false, even if the other checks would match. Otherwise either
     * an active session or an active call is enough.
     */
    public boolean isCallPending() {
        return !isSessionEnded() && (isSessionActive() || isCallActive());
    }

    public boolean isSessionEnded(){
        return CallStates.SESSION_STATE_ENDED.equals(sessionState);
    }

    public boolean isVideoMode(){
        return CallStates.MODE_VIDEO.equals(mode);
    }
}
