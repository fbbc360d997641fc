/*
 * Represents one dialog of a conversation, built from a dialog JSON object, from a conversation
 * model as a single main messaging dialog, or from a stored DialogEntity. Every constructor
 * derives open from state, and setState keeps the two in step afterwards. The static helpers
 * getDialogs and getDialogId give callers dialogs or a dialog id from a conversation model,
 * falling back to the conversation itself when it has no dialogs.
 */
package com.evdedex.conversation.data;

import android.text.TextUtils;

import com.evdedex.api.response.types.CloseReason;
import com.evdedex.api.response.types.DialogType;
import com.evdedex.api.response.types.LegacyConversationStatus;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.messaging.model.CallInfo;
import com.evdedex.messaging.model.ConversationData;
import com.evdedex.messaging.model.DialogEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogData extends ContentMessage {

    public String conversationId;
    public String dialogId;
    public DialogType dialogType;
    public long endTs;
    public long creationTs;
    public boolean open;
    public CloseReason closedBy;
    public String closedCause;
    public LegacyConversationStatus state;
    public String convId;
    public ParticipantInfo participants;
    public long metaDataLastUpdateTs;
    public CallInfo metaData;

    public DialogData(JSONObject json) {
        super(json);

        // A missing participants array yields an empty id array.
        JSONArray participantsJson = json.optJSONArray("participants");
        if (participantsJson == null) {
            participantsJson = new JSONArray();
        }

        participantIds = new String[participantsJson.length()];
        // Slots stay index-aligned with the JSON: empty entries leave a null slot, so ["a", "",
        // "b"] gives {"a", null, "b"}.
        for (int i = 0; i < participantsJson.length(); i++) {
            String participantId = participantsJson.optString(i);
            if (!TextUtils.isEmpty(participantId)) {
                participantIds[i] = participantId;
            }
        }

        // May replace participants with a role-grouped ParticipantInfo; otherwise this constructor
        // leaves participants unset.
        parseParticipantsDetails (json);

        JSONObject callJson = json.optJSONObject("metaData");
        if (callJson != null) {
            metaData = new CallInfo(callJson);
        }

        dialogId = json.optString("dialogId");
        closedBy = CloseReason.fromString(json.optString("closedBy"));
        creationTs = json.optLong("creationTs", -1);
        metaDataLastUpdateTs = json.optLong("metaDataLastUpdateTs", -1);
        endTs = json.optLong("endTs", -1);
        closedCause = json.optString("closedCause");
        dialogType = DialogType.fromString(json.optString("dialogType"));
        channelType = ChannelType.fromString(json.optString("channelType"));
        state = LegacyConversationStatus.fromString(json.optString("state"));

        // open is true only for the OPEN state; any other state value leaves it false.
        open = state == LegacyConversationStatus.OPEN;
    }

    /**
     * Resolves convId from the argument, then the payload's convId, then dialogId, and fills an
     * empty dialogId from convId; e.g. a null argument, no convId and dialogId "d1" give convId
     * "d1", while both empty leaves both empty.
     */
    protected DialogData(JSONObject json, String convId) {
        this(json);
        this.convId = !TextUtils.isEmpty(convId) ? convId : json.optString("convId");
        if (TextUtils.isEmpty(this.convId)) {
            this.convId = dialogId;
        }

        if (TextUtils.isEmpty(dialogId)) {
            dialogId = this.convId;
        }
    }

    @Deprecated
    protected DialogData(ConversationData mainDialog) {
        // Starts from an empty JSON object so every parsed field takes its default, then overrides
        // them from the model; mainDialog.participants must be non-null because its ids are read
        // here.
        this(new JSONObject(), mainDialog.conversationId);
        participantIds = mainDialog.participants.getParticipantIds();
        participants = mainDialog.participants;
        dialogType = DialogType.MAIN;
        channelType = ChannelType.MESSAGING;
        closedBy = mainDialog.closeReason;
        // Set through setState so open matches the converted state.
        setState(LegacyConversationStatus.fromConversationStatus(mainDialog.state));
        conversationId = mainDialog.conversationId;
    }

    /**
     * Copies fields straight from the entity without JSON parsing; the entity's participants must
     * be non-null for getParticipantIds.
     */
    public DialogData(DialogEntity dialogEntity) {
        conversationId = dialogEntity.getConversationId();
        participants = dialogEntity.getParticipants();
        participantIds = participants.getParticipantIds();
        channelType = dialogEntity.getChannelType();
        dialogType = dialogEntity.getDialogType();
        convId = dialogEntity.getConversationId();
        dialogId = dialogEntity.getDialogId();
        closedBy = dialogEntity.getCloseReason();
        endTs = dialogEntity.getEndTimestamp();
        creationTs = dialogEntity.getStartTimestamp();
        state = dialogEntity.getState();
        open = state == LegacyConversationStatus.OPEN;
    }

    @Deprecated
    private String[] participantIds;

    private void parseParticipantsDetails (JSONObject json) {
        JSONArray detailsJson = json.optJSONArray("participantsDetails");
        // Only a non-empty participantsDetails array replaces participants; a missing or empty one
        // is logged instead.
        if (detailsJson != null && detailsJson.length() > 0) {

            participants = new ParticipantInfo();

            HashMap<ParticipantInfo.ParticipantRole, ArrayList<String>> mapped = new HashMap<> ();

            for (int i = 0; i < detailsJson.length(); i++) {
                JSONObject participant = detailsJson.optJSONObject (i);
                if (participant != null) {
                    String id = participant.optString ("id");
                    // Roles are upper-cased before lookup; entries without an id or with an
                    // unknown role are skipped, and ids are grouped per role so each role's list
                    // is added once.
                    String role = participant.optString ("role").toUpperCase ();
                    if (!TextUtils.isEmpty (id)) {
                        ParticipantInfo.ParticipantRole participantRole = ParticipantInfo.ParticipantRole.fromName (role);
                        if (participantRole != null) {
                            if (mapped.get (participantRole) == null) {
                                mapped.put (participantRole, new ArrayList<String> ());
                            }

                            mapped.get (participantRole).add (id);
                        }
                    }
                }
            }

            for (ParticipantInfo.ParticipantRole participantRole : mapped.keySet ()) {
                participants.addParticipantList (mapped.get (participantRole), participantRole);
            }

        } else {
            AppLogger.instance.error ("DialogData", ErrorCodes.ERR_0000005D, "The 'participantsDetails' is empty / missing, is the server's version too old?");
        }
    }

    public static DialogData[] getDialogs (ConversationData mainDialog) {
        // A null or empty dialogs array is logged with its own error code and replaced by one
        // dialog built from the conversation; otherwise the same array is returned.
        if (mainDialog.dialogs == null || mainDialog.dialogs.length == 0) {
            if (mainDialog.dialogs == null) {
                AppLogger.instance.error ("DialogData", ErrorCodes.ERR_0000005E, "Missing dialogs array! Creating a new one from the conversation's data.");
            } else {
                AppLogger.instance.error ("DialogData", ErrorCodes.ERR_0000005F, "Dialogs array is empty! Creating a new one from the conversation's data.");
            }

            return new DialogData[]{new DialogData (mainDialog)};

        } else {
            return mainDialog.dialogs;
        }
    }

    public static String getDialogId (ConversationData mainDialog) {
        // Uses the first dialog's id when that dialog exists, else the conversation id.
        return mainDialog.dialogs != null && mainDialog.dialogs.length > 0 && mainDialog.dialogs[0] != null
               ? mainDialog.dialogs[0].dialogId
               : mainDialog.conversationId;
    }


    /**
     * Recomputes open with every state change so the two never disagree.
     */
    public void setState(LegacyConversationStatus state) {
        this.state = state;
        this.open = this.state == LegacyConversationStatus.OPEN;
    }

    @Override
    public String toString() {
        return "{ dialogId: " + dialogId
               + ", creationTs: " + creationTs
               + ", endTs: " + endTs + " }";
    }
}
