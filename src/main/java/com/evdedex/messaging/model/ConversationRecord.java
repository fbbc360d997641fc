/*
 * Stored form of a conversation, built from target and brand ids, from a ConversationData, or from
 * the current row of a database Cursor read by column name. Dialogs are kept only as ids, and
 * metrics are created per target id when the record is built. Enum fields are stored as indexes,
 * with -1 meaning unset, and defaults are kept for those cases. The remaining members are plain
 * accessors, and some of them log each read or write.
 */
package com.evdedex.messaging.model;

import android.database.Cursor;

import com.evdedex.conversation.data.DialogData;
import com.evdedex.api.response.types.AlertMode;
import com.evdedex.api.response.types.CloseReason;
import com.evdedex.api.response.types.ConversationStatus;
import com.evdedex.api.response.types.CsatInfo;
import com.evdedex.infra.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class ConversationRecord {
    private String conversationId;
    private String targetId;
    private String brandId;
    private ConversationStatus state; // open / closed

    private long requestId;
    private long endTimestamp;
    /**
     * No method in this class changes it, so getSequence returns -1.
     */
    private int sequence = -1;
    private long startTimestamp;

    /**
     * These defaults remain when a cursor row stores -1 for the TTR type or when the record is
     * built without one.
     */
    private AlertMode ttrType = AlertMode.NORMAL;
    private CsatInfo.CsatState showedCsat = CsatInfo.CsatState.NO_VALUE;
    private CloseReason closeReason;

    private List<String> dialogIds;
    private ConversationMetrics metrics;
    private int unreadMsgCount;
    /**
     * The ConversationData constructor leaves this at 0; only the cursor constructor and the
     * setter change it.
     */
    private int concurrentRequests = 0;


    /**
     * endTimestamp -1 and a null closeReason mark a conversation with no recorded end.
     */
    public ConversationRecord(String targetId, String brandId) {
        closeReason = null;
        endTimestamp = -1;
        this.dialogIds = new ArrayList<>();
        this.targetId = targetId;
        this.brandId = brandId;
        metrics = new ConversationMetrics(this.targetId);
    }

    /**
     * data.dialogs must be non-null because it is iterated; one id is kept per dialog, in order.
     * showedCsat and concurrentRequests keep their defaults.
     */
    public ConversationRecord(ConversationData data) {
        this(data.targetId, data.brandId);
        conversationId = data.conversationId;
        for (DialogData dialog : data.dialogs) {
            dialogIds.add(dialog.dialogId);
        }
        requestId = data.requestId;
        state = data.state;
        ttrType = data.ttrType;
        startTimestamp = data.startTimestamp;
        unreadMsgCount = data.unreadMsgCount;
        closeReason = data.closeReason;
        endTimestamp = data.endTimestamp;
    }

    /**
     * The cursor must already be positioned on a row; the chained constructor reads target_id and
     * brand_id first.
     */
    public ConversationRecord(Cursor cursor) {
        this(cursor.getString(cursor.getColumnIndex("target_id")),
                cursor.getString(cursor.getColumnIndex("brand_id")));
        conversationId = cursor.getString(cursor.getColumnIndex("conversation_id"));
        // State is stored as an index and mapped back through ConversationStatus.byIndex.
        state = ConversationStatus.byIndex(cursor.getInt(cursor.getColumnIndex("state")));
        requestId = cursor.getLong(cursor.getColumnIndex("request_id"));
        // The TTR type is stored as an enum ordinal, so 0 maps to AlertMode.values()[0] and -1
        // keeps NORMAL; reordering AlertMode constants changes the meaning of stored rows.
        int ttrTypeIndex = cursor.getInt(cursor.getColumnIndex("ttr_type"));
        if (ttrTypeIndex != -1) {
            ttrType = AlertMode.values()[ttrTypeIndex];
        }
        showedCsat = CsatInfo.CsatState.fromValue(cursor.getInt(cursor.getColumnIndex("csat_status")));
        endTimestamp = cursor.getLong(cursor.getColumnIndex("end_timestamp"));
        // Same ordinal scheme as the TTR type: -1 leaves closeReason null.
        int closeReasonIndex = cursor.getInt(cursor.getColumnIndex("close_reason"));
        if (closeReasonIndex != -1) {
            closeReason = CloseReason.values()[closeReasonIndex];
        }
        unreadMsgCount = cursor.getInt(cursor.getColumnIndex("unread_msg_count"));
        startTimestamp = cursor.getLong(cursor.getColumnIndex("start_timestamp"));
        concurrentRequests = cursor.getInt(cursor.getColumnIndex("concurrent_requests_counter"));
    }

    /**
     * Only OPEN counts; any other state, including null, returns false.
     */
    public boolean isOpen() {
        return state == ConversationStatus.OPEN;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getBrandId() { return brandId; }

    public ConversationStatus getState() {
        return state;
    }

    public void setState(ConversationStatus state) {
        this.state = state;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public int getSequence() {
        return sequence;
    }

    public AlertMode getTtrType() {
        return ttrType;
    }

    public void setTtrType(AlertMode ttrType) {
        // Logs each change, which helps trace TTR updates.
        AppLogger.INSTANCE.d("Conversation", "Setting conversation ttr type: " + ttrType);
        this.ttrType = ttrType;
    }

    public ConversationMetrics getMetrics() {
        return metrics;
    }

    public CsatInfo.CsatState getShowedCsat() {
        // Logs on every read, not only on change.
        AppLogger.INSTANCE.d("Conversation", "isShowedCSAT:" + showedCsat);
        return showedCsat;
    }

    public void setShowedCsat(CsatInfo.CsatState showedCSAT) {
        AppLogger.INSTANCE.d("Conversation", "setShowedCSAT:" + showedCSAT);
        this.showedCsat = showedCSAT;
    }

    public CloseReason getCloseReason() {
        return closeReason;
    }

    public void setCloseReason(CloseReason closeReason) {
        this.closeReason = closeReason;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int count) {
        unreadMsgCount = count;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public int getConcurrentRequests() {
        return concurrentRequests;
    }

    public void setConcurrentRequests(int concurrentRequests) {
        this.concurrentRequests = concurrentRequests;
    }
}
