/*
 * Parses one conversation event envelope: originator, server timestamp, dialog id, event id,
 * sequence and the nested event with its originator metadata.
 */
package com.evdedex.conversation.event;

import android.text.TextUtils;

import com.evdedex.errors.SdkException;
import com.evdedex.conversation.data.Event;
import com.evdedex.conversation.data.OriginatorMetadata;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationEvent {

    public String originatorId;
    public long serverTimestamp;
    public String dialogId;
    public Event event;
    public OriginatorMetadata originatorMetadata;
    public String eventId;
    public int sequence;


    public ConversationEvent(JSONObject json) throws JSONException, SdkException {
        // sequence defaults to -1 and serverTimestamp to 0 when absent.
        sequence = json.optInt("sequence", -1);
        originatorId = json.optString("originatorId");
        // A non-empty originatorPId replaces originatorId; a missing or JSON-null one keeps the
        // originatorId from the payload.
        String originatorPId = json.isNull("originatorPId") ? null:json.optString("originatorPId");
        originatorId = !TextUtils.isEmpty(originatorPId) ? originatorPId : originatorId;
        serverTimestamp = json.optLong("serverTimestamp");
        dialogId = json.optString("dialogId");
        // isNull covers both a missing key and a JSON null, so eventId is null in either case
        // rather than an empty string.
        eventId = json.isNull("eventId") ? null : json.optString("eventId");

        // Without an 'event' object the originator metadata is not parsed
        JSONObject eventObj = json.optJSONObject("event");
        if (eventObj != null) {
            event = new Event(eventObj);
            originatorMetadata = OriginatorMetadata.fromJson(json.optJSONObject("originatorMetadata"));

        } else {
            event = null;
        }
    }

    @Override
    public String toString() {
        return String.valueOf(event);
    }
}
