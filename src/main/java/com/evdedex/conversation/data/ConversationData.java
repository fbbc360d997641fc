/*
 * Turns a conversation JSON payload into its timestamps, stage and state, CSAT metadata,
 * participants, close reason and an array of dialogs. The constructor runs the private parsers
 * before the dialog loop because the loop copies their results: each dialog lacking its own
 * closedBy or state takes the conversation's close reason and the state from getState. Subclasses
 * read the protected stage after construction.
 */
package com.evdedex.conversation.data;

import android.text.TextUtils;

import com.evdedex.errors.SdkError;
import com.evdedex.api.response.types.CloseReason;
import com.evdedex.api.response.types.ConversationStatus;
import com.evdedex.api.response.types.CsatInfo;
import com.evdedex.api.response.types.LegacyConversationStatus;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConversationData {

    public String conversationId;

    public long endTs;
    public long startTs;
    /**
     * Fallback status; getState returns it only when no stage was parsed.
     */
    @Deprecated
    private ConversationStatus state;
    protected ConversationStatus stage;
    public CloseReason closedBy;
    public DialogData[] dialogs;
    public ParticipantInfo participants;
    public CsatInfo metadata;

    /**
     * A null conversationId means the id is read from the payload's convId field.
     */
    public ConversationData(JSONObject json, String conversationId) throws JSONException, SdkError {

        endTs = json.optLong("endTs", -1);
        startTs = json.optLong("startTs", -1);
        this.conversationId = conversationId == null ? json.optString("convId") : conversationId;
        // Missing timestamps default to -1 and pass, but an explicit zero is rejected, e.g.
        // startTs 0 with no endTs throws "Bad startTs/endTs 0 / -1".
        if (startTs == 0 || endTs == 0) {
            throw new SdkError("Bad startTs/endTs " + startTs + " / " + endTs);
        }

        parseStage(json);

        metadata = new CsatInfo(json);

        JSONArray participantArray = json.optJSONArray("participants");
        if (participantArray != null) {
            parseParticipants(participantArray);
        }

        parseCloseReason(json);

        JSONArray dialogsJSON = json.optJSONArray("dialogs");
        if (dialogsJSON == null) {
            dialogsJSON = new JSONArray();
        }

        // Checked before any dialog is built, since each dialog is created with this id.
        if (TextUtils.isEmpty(this.conversationId)) {
            throw new SdkError("Empty conversation id");
        }

        dialogs = new DialogData[dialogsJSON.length()];

        for (int i = 0; i < dialogsJSON.length(); i++) {

            DialogData dialog = ContentMessage.fromJson(dialogsJSON.getJSONObject(i), this.conversationId);
            // Inherit the conversation-level close reason and state so each dialog carries a value
            // even when its own JSON omits them.
            if (dialog.closedBy == null) {
                dialog.closedBy = closedBy;
            }
            if (dialog.state == null) {
                dialog.setState(LegacyConversationStatus.fromConversationStatus(getState()));
            }
            dialogs[i] = dialog;

        }
    }

    private void parseCloseReason(JSONObject json) {
        // CONSUMER is the default; an empty value or the text "null", which optString gives for a
        // JSON null, keeps it.
        closedBy = CloseReason.CONSUMER;
        String closeReason = json.optString("closeReason");
        if (closeReason != null && !TextUtils.isEmpty(closeReason) && !closeReason.equals("null")) {
            closedBy = CloseReason.valueOf(closeReason);
        }
    }

    private void parseParticipants(JSONArray participantArray) {
        participants = new ParticipantInfo();
        // Entries are handled one by one: one that fails, e.g. a non-object that cannot be cast,
        // is logged and skipped without stopping the rest.
        for (int i = 0; i < participantArray.length(); i++) {
            try {
                JSONObject obj = (JSONObject) participantArray.get(i);
                String id = obj.optString("id");
                ParticipantInfo.ParticipantRole role = ParticipantInfo.ParticipantRole.fromString(obj.optString("role"));
                // Entries whose role is not recognised are dropped; each kept id is added alone
                // under its role.
                if (role != null && id != null) {
                    participants.addParticipants(new String[]{id}, role);
                }
            } catch (Exception ex) {
                AppLogger.instance.errorThrowable("ConversationHistoryDetails", ErrorCodes.ERR_00000069, "Failed to parse participants list.", ex);
            }
        }
    }

    private void parseStage(JSONObject json) {
        // The stage field is optional; when it is absent stage stays null and only the state
        // fallback below decides getState.
        if (json.has("stage")) {
            stage = ConversationStatus.fromString(json.optString("stage"));
            AppLogger.instance.debug("ConversationHistoryDetails", "This JSON has stage field! JSON: " + json);
        } else {
            AppLogger.instance.error("ConversationHistoryDetails", ErrorCodes.ERR_0000006A, "This JSON has NO stage field!");
        }

        String stateString = json.optString("state");
        // State resolution order is explicit state, else the parsed stage, else CLOSE, so state is
        // never left null; a payload with neither field ends as CLOSE.
        if (!TextUtils.isEmpty(stateString)) {
            state = ConversationStatus.valueOf(stateString);
        } else {
            AppLogger.instance.error("ConversationHistoryDetails", ErrorCodes.ERR_0000006B, "parseStage: JSON does not have 'state' value.");
            if (stage != null ) {
                state = stage;
                AppLogger.instance.debug("ConversationHistoryDetails", "parseStage: setting state to stage value (" + stage + ")");
            } else {
                AppLogger.instance.warning("ConversationHistoryDetails", "parseStage: setting state CLOSE");
                state = ConversationStatus.CLOSE;
            }
        }
    }

    public ConversationStatus getState() {
        // Stage wins over state whenever it was parsed.
        return stage != null ? stage : state;
    }
}
