/*
 * Holds one row of the dialogs table and moves it between three forms: server DialogData with its
 * ConversationData, a Cursor row, and ContentValues for writing back. Enum fields are stored as
 * ordinals, with -1 for a missing close reason. The cursor constructor and toContentValues use the
 * same column names. Pending outgoing messages live only in memory on the object and are handed
 * out once through takePendingEvents. Dialogs uses the package-private setters to turn the
 * temporary pending dialog into the real one once the server answers.
 */
package com.evdedex.messaging.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.evdedex.api.response.types.CloseReason;
import com.evdedex.api.response.types.DialogType;
import com.evdedex.api.response.types.LegacyConversationStatus;
import com.evdedex.conversation.data.ContentMessage;
import com.evdedex.conversation.data.DialogData;
import com.evdedex.conversation.data.ParticipantInfo;
import com.evdedex.infra.database.DbCommand;
import com.evdedex.messaging.request.conversation.MessageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog of a conversation as the dialogs table keeps it.
 */
public class DialogEntity {

    private String targetId;
    private String brandId;
    private String conversationId;
    private String dialogId;
    private LegacyConversationStatus state;
    /**
     * Defaults kept for dialogs built by the plain constructor, such as the pending and dummy
     * dialogs that Dialogs creates.
     */
    private DialogType dialogType = DialogType.MAIN;
    private ContentMessage.ChannelType channelType = ContentMessage.ChannelType.MESSAGING;
    private String agentId;
    /**
     * -1 means no request. Dialogs.createPendingDialog sets it, and getDialogForConversation finds
     * the pending dialog by it.
     */
    private long requestId = -1;
    private CloseReason closeReason;
    private long startTimestamp;
    /**
     * -1 until the dialog ends; Dialogs.closeDialog treats any value of 0 or below as unset and
     * fills it in.
     */
    private long endTimestamp = -1;
    /**
     * -1 means no sequence yet; in that case toContentValues leaves last_sequence out of the
     * values rather than writing -1.
     */
    private int sequence = -1;
    private ParticipantInfo participants = new ParticipantInfo();
    /**
     * Kept in memory only: neither toContentValues nor the cursor constructor touches it, so a
     * dialog read back from the table starts with no pending events.
     */
    private final ArrayList<MessageEntity> pendingEvents = new ArrayList<>();

    public DialogEntity(String targetId, String brandId, String conversationId, String dialogId, LegacyConversationStatus state) {
        this.targetId = targetId;
        this.brandId = brandId;
        this.conversationId = conversationId;
        this.dialogId = dialogId;
        this.state = state;
    }

    /**
     * A dialog that the server sent for the conversation; its agent is the dialog's assigned agent,
     * else the conversation's.
     */
    public DialogEntity(DialogData dialog, ConversationData conversation) {
        this(conversation.targetId, conversation.brandId, conversation.conversationId, dialog.dialogId, dialog.state);
        dialogType = dialog.dialogType;
        channelType = dialog.channelType;
        closeReason = dialog.closedBy;
        startTimestamp = dialog.creationTs;
        endTimestamp = dialog.endTs;
        // Server participants replace the empty default only when present. The agent then comes
        // from them: assignedAgents [a1, a2] gives a1, and an empty list falls back to the
        // conversation's participant id.
        if (dialog.participants != null) {
            participants = dialog.participants;
        }
        agentId = participants.assignedAgents.length > 0 ? participants.assignedAgents[0] : conversation.getParticipantId();
    }

    public DialogEntity(Cursor cursor) {
        // State, dialog type, channel type and close reason are read back as enum ordinals, so
        // reordering any of those enums changes what stored rows mean.
        this(cursor.getString(cursor.getColumnIndexOrThrow("target_id")), cursor.getString(cursor.getColumnIndexOrThrow("brand_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("conversation_id")), cursor.getString(cursor.getColumnIndexOrThrow("dialog_id")),
                LegacyConversationStatus.values()[cursor.getInt(cursor.getColumnIndexOrThrow("state"))]);
        dialogType = DialogType.values()[cursor.getInt(cursor.getColumnIndexOrThrow("dialog_type"))];
        channelType = ContentMessage.ChannelType.values()[cursor.getInt(cursor.getColumnIndexOrThrow("channel_type"))];
        agentId = cursor.getString(cursor.getColumnIndexOrThrow("agent_id"));
        requestId = cursor.getLong(cursor.getColumnIndexOrThrow("request_id"));
        // -1 is the stored marker for no close reason, the same value toContentValues writes for
        // null.
        int reason = cursor.getInt(cursor.getColumnIndexOrThrow("close_reason"));
        closeReason = reason == -1 ? null : CloseReason.values()[reason];
        startTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("start_timestamp"));
        endTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("end_timestamp"));
        sequence = cursor.getInt(cursor.getColumnIndexOrThrow("last_sequence"));
        // Only agent_id is stored, so participants are rebuilt from it alone as the assigned
        // agent; a null or empty agent leaves them empty.
        if (!TextUtils.isEmpty(agentId)) {
            participants.addParticipants(new String[]{agentId}, ParticipantInfo.ParticipantRole.ASSIGNED_AGENT);
        }
    }

    ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("target_id", targetId);
        values.put("brand_id", brandId);
        values.put("conversation_id", conversationId);
        values.put("dialog_id", dialogId);
        // state has no default, so it must be set before writing, or ordinal() throws.
        values.put("state", state.ordinal());
        values.put("dialog_type", dialogType.ordinal());
        values.put("channel_type", channelType.ordinal());
        values.put("agent_id", agentId);
        values.put("request_id", requestId);
        values.put("close_reason", closeReason == null ? -1 : closeReason.ordinal());
        values.put("start_timestamp", startTimestamp);
        values.put("end_timestamp", endTimestamp);
        if (sequence != -1) {
            values.put("last_sequence", sequence);
        }
        return values;
    }

    public boolean isClosed() {
        return state == LegacyConversationStatus.CLOSE;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getConversationId() {
        return conversationId;
    }

    /**
     * Package-private, like setDialogId. Dialogs.getDialogForConversation uses both to give the
     * pending dialog the conversation id as its conversation id and its dialog id.
     */
    void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getDialogId() {
        return dialogId;
    }

    void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public LegacyConversationStatus getState() {
        return state;
    }

    public void setState(LegacyConversationStatus state) {
        this.state = state;
    }

    public DialogType getDialogType() {
        return dialogType;
    }

    public ContentMessage.ChannelType getChannelType() {
        return channelType;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    long getRequestId() {
        return requestId;
    }

    void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public CloseReason getCloseReason() {
        return closeReason;
    }

    public void setCloseReason(CloseReason closeReason) {
        this.closeReason = closeReason;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    /**
     * The last message sequence stored for the dialog; -1 when none.
     */
    public int getSequence() {
        return sequence;
    }

    void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public ParticipantInfo getParticipants() {
        return participants;
    }

    /**
     * The messages sent while the dialog is pending, published once the server has opened it.
     */
    public List<MessageEntity> getPendingEvents() {
        return pendingEvents;
    }

    /**
     * Takes the pending messages, to publish them now.
     */
    public DbCommand<ArrayList<MessageEntity>> takePendingEvents() {
        return new DbCommand<>(() -> {
            // The copy and clear happen only when the command runs, so messages added before then
            // are included, and the returned list is separate from the field.
            ArrayList<MessageEntity> messages = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
            return messages;
        });
    }

    @Override
    public boolean equals(Object other) {
        // Identity is the dialog id alone: two entities with the same id are equal whatever their
        // state, and two null ids are equal, matching hashCode's 0 for null.
        return other instanceof DialogEntity && TextUtils.equals(dialogId, ((DialogEntity) other).dialogId);
    }

    @Override
    public int hashCode() {
        return dialogId == null ? 0 : dialogId.hashCode();
    }
}
