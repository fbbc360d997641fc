package com.evdedex.messaging.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.evdedex.api.response.types.AlertMode;
import com.evdedex.api.response.types.ConversationStatus;
import com.evdedex.api.response.types.CsatInfo;
import com.evdedex.infra.database.BaseDao;
import com.evdedex.infra.database.DbCommand;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.requests.NamedRequest;

/**
 * The conversations table: the conversations of each target (brand), the newest one being the
 * current one, and the request that is opening a new conversation.
 */
public class Conversations extends BaseDao {

    private static final String TAG = "Conversations";
    /**
     * Static, so one value is shared by every instance.
     */
    private static boolean stageEnabled;

    /**
     * Given out at most once, by nextRequestId.
     */
    private Long newConversationRequestId;
    private NamedRequest heldRequest;

    public Conversations() {
        super("conversations");
    }

    /**
     * Records whether the server's conversations carry a stage, which decides how a conversation's
     * state is updated (UpdateConversationFieldRequest.getFieldName).
     */
    public static void setStageEnabled(boolean hasStage) {
        stageEnabled = hasStage;
    }

    public static boolean isStageEnabled() {
        return stageEnabled;
    }

    /**
     * The newest conversation of the target, or null.
     */
    public ConversationRecord getConversation(String targetId) {
        // first orders by _id descending, so the newest row wins.
        return first("target_id=?", targetId);
    }

    public boolean hasOpenConversation(String targetId) {
        ConversationRecord record = getConversation(targetId);
        // No stored conversation counts as no open one.
        return record != null && record.isOpen();
    }

    public DbCommand<ConversationRecord> getRecord(String targetId, String conversationId) {
        return new DbCommand<>(() -> first("target_id=? AND conversation_id=?", targetId, conversationId));
    }

    public DbCommand<ConversationRecord> queryConversationByDialogId(String dialogId) {
        return new DbCommand<>(() -> {
            // Joins the dialog to its conversation by conversation id.
            Cursor cursor = getTable().rawQuery("SELECT conversations.* FROM conversations, dialogs WHERE dialogs.dialog_id=?"
                    + " AND conversations.conversation_id=dialogs.conversation_id", dialogId);
            return read(cursor);
        });
    }

    public void setNewConversationRequestId(long requestId) {
        newConversationRequestId = requestId;
    }

    /**
     * The id of the request that is opening a new conversation, given once; null when there is none.
     */
    public synchronized Long nextRequestId() {
        Long requestId = newConversationRequestId;
        // Cleared so a second call gets null until a new id is set.
        newConversationRequestId = null;
        return requestId;
    }

    /**
     * Keeps the new-conversation request that was made while the account's socket was not open,
     * until the session starts.
     */
    public synchronized void holdRequest(NamedRequest request) {
        heldRequest = request;
    }

    /**
     * The new-conversation request kept until the session started, given once; null when there is
     * none.
     */
    public synchronized NamedRequest takeHeldRequest() {
        NamedRequest request = heldRequest;
        // Cleared so the held request is given out only once.
        heldRequest = null;
        return request;
    }

    /**
     * The conversation that a new-conversation request opens, until the server gives its id.
     */
    public void createPendingConversation(String targetId, String brandId, long requestId) {
        ConversationRecord record = new ConversationRecord(targetId, brandId);
        // A placeholder id until the server's reply; update finds the row again by its request id.
        record.setConversationId("TEMP_CONVERSATION");
        record.setState(ConversationStatus.PENDING);
        record.setRequestId(requestId);
        record.setStartTimestamp(System.currentTimeMillis());
        getTable().insert(toContentValues(record));
    }

    /**
     * A closed conversation that holds local messages, such as the welcome message.
     */
    public void createDummyConversation(String brandId, String conversationId, long timestamp) {
        // Does nothing when a conversation with this id exists, so repeated calls keep one row.
        if (first("conversation_id=?", conversationId) == null) {
            // The brand id is the target as well.
            ConversationRecord record = new ConversationRecord(brandId, brandId);
            record.setConversationId(conversationId);
            record.setState(ConversationStatus.CLOSE);
            record.setStartTimestamp(timestamp);
            getTable().insert(toContentValues(record));
        }
    }

    public DbCommand<ConversationRecord> saveConversation(ConversationData data) {
        return update(data, true);
    }

    /**
     * Gives the conversation of the data's request its id and state: the state that the data has
     * when the request succeeded (OPEN without one), CLOSE when it failed.
     */
    public DbCommand<ConversationRecord> update(ConversationData data, boolean succeeded) {
        return new DbCommand<>(() -> {
            ContentValues values = new ContentValues();
            values.put("conversation_id", data.conversationId);
            // A failed request closes the conversation; a successful one takes the data's state,
            // or OPEN when it has none.
            ConversationStatus state = !succeeded ? ConversationStatus.CLOSE : data.state != null ? data.state : ConversationStatus.OPEN;
            values.put("state", state.ordinal());
            if (data.ttrType != null) {
                values.put("ttr_type", data.ttrType.ordinal());
            }
            // A start time of 0 or less keeps the stored one.
            if (data.startTimestamp > 0) {
                values.put("start_timestamp", data.startTimestamp);
            }
            // Updates every row with the request's id; when none matched, a new row is inserted
            // with these values.
            if (getTable().update(values, "request_id=?", new String[]{String.valueOf(data.requestId)}) == 0) {
                ConversationRecord record = new ConversationRecord(data.targetId, data.brandId);
                record.setRequestId(data.requestId);
                ContentValues row = toContentValues(record);
                row.putAll(values);
                getTable().insert(row);
            }
            // The result is read back from the table, the newest row with that request id.
            return first("request_id=?", String.valueOf(data.requestId));
        });
    }

    /**
     * The stored record of the conversation, stored first from the data when there is none.
     */
    public ConversationRecord getOrCreateRecord(ConversationData data) {
        ConversationRecord record = first("conversation_id=?", data.conversationId);
        if (record == null) {
            // Stored and read back, so the result is the row as the table holds it.
            getTable().insert(toContentValues(new ConversationRecord(data)));
            record = first("conversation_id=?", data.conversationId);
        }
        return record;
    }

    /**
     * Stores what the server says of a conversation now: state, TTR, unread count, times.
     */
    public void updateConversation(ConversationData data) {
        ConversationRecord record = getOrCreateRecord(data);
        // These fields are overwritten even when the data's are null; a null state is stored as
        // CLOSE.
        record.setState(data.state);
        record.setTtrType(data.ttrType);
        record.setUnreadMsgCount(data.unreadMsgCount);
        // Narrowed to int; a count beyond the int range wraps.
        record.setConcurrentRequests((int) data.concurrentRequests);
        record.setCloseReason(data.closeReason);
        record.setEndTimestamp(data.endTimestamp);
        // A start time of 0 or less keeps the stored one.
        if (data.startTimestamp > 0) {
            record.setStartTimestamp(data.startTimestamp);
        }
        getTable().update(toContentValues(record), "conversation_id=?", new String[]{data.conversationId});
    }

    /** Stores whether the conversation's rating was asked for (its record's showedCsat). */
    public void setShowedCsat(String conversationId, CsatInfo.CsatState state) {
        ContentValues values = new ContentValues();
        values.put("csat_status", state.getValue());
        getTable().update(values, "conversation_id=?", new String[]{conversationId});
    }

    /**
     * Writes are made as they are asked for; the returned command runs after the writes already
     * queued.
     */
    public DbCommand<Void> flush() {
        return new DbCommand<>(() -> null);
    }

    /**
     * Closes the conversation with the data's close reason and end time, storing it first when it
     * is new (a conversation from history). The result is null when it was closed already.
     */
    public DbCommand<ConversationRecord> closeConversation(ConversationData data, boolean firstClosedConversation) {
        return new DbCommand<>(() -> {
            ConversationRecord record = first("conversation_id=?", data.conversationId);
            // Already closed: nothing is written and the result is null.
            if (record != null && record.getState() == ConversationStatus.CLOSE) {
                return null;
            }
            // Stores the conversation first when it is not known yet.
            record = getOrCreateRecord(data);
            record.setState(ConversationStatus.CLOSE);
            record.setCloseReason(data.closeReason);
            record.setEndTimestamp(data.endTimestamp);
            getTable().update(toContentValues(record), "conversation_id=?", new String[]{data.conversationId});
            return record;
        });
    }

    /**
     * The server has no open conversation for the target: one that is still open here is closed.
     */
    public void onEmptyUpdate(String targetId) {
        ContentValues values = new ContentValues();
        values.put("state", ConversationStatus.CLOSE.ordinal());
        // Only OPEN rows are closed; pending ones are left as they are.
        int closed = getTable().update(values, "target_id=? AND state=?", new String[]{targetId, String.valueOf(ConversationStatus.OPEN.ordinal())});
        AppLogger.instance.debug(TAG, "onEmptyUpdate: closed " + closed + " conversations of " + targetId);
    }

    public void updateTtr(String targetId, AlertMode ttrType, long ttrMillis) {
        AppLogger.instance.debug(TAG, "updateTtr: " + ttrType + ", effective TTR " + ttrMillis);
        ContentValues values = new ContentValues();
        values.put("ttr_type", ttrType.ordinal());
        // Only the target's OPEN conversations get the new TTR type.
        getTable().update(values, "target_id=? AND state=?", new String[]{targetId, String.valueOf(ConversationStatus.OPEN.ordinal())});
    }

    /**
     * How long from now the answer is due: the TTR counted from the arrival time, plus the delay of
     * the connection; never below 0.
     */
    public long calculateEffectiveTtr(String targetId, long requestId, long ttrMillis, long arrivalTime, long tunnelDelay) {
        // Arrival 1000, TTR 60000, delay 500 and now 21000 give 40500; a due time already past
        // gives 0.
        return Math.max(0, arrivalTime + ttrMillis + tunnelDelay - System.currentTimeMillis());
    }

    public void clearConversations(String targetId) {
        // Removes every conversation of the target, open or closed.
        getTable().delete("target_id=?", new String[]{targetId});
    }

    /**
     * The newest matching record, or null.
     */
    private ConversationRecord first(String selection, String... args) {
        return read(getTable().query(null, selection, args, null, null, "_id DESC"));
    }

    private static ConversationRecord read(Cursor cursor) {
        try {
            // The cursor is closed even when reading the row throws.
            return cursor.moveToFirst() ? new ConversationRecord(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private static ContentValues toContentValues(ConversationRecord record) {
        ContentValues values = new ContentValues();
        values.put("target_id", record.getTargetId());
        values.put("brand_id", record.getBrandId());
        values.put("conversation_id", record.getConversationId());
        // Enums are stored by ordinal, so reordering their values changes what stored rows mean. A
        // null state is stored as CLOSE; a null TTR type or close reason as -1.
        values.put("state", record.getState() == null ? ConversationStatus.CLOSE.ordinal() : record.getState().ordinal());
        values.put("request_id", record.getRequestId());
        values.put("ttr_type", record.getTtrType() == null ? -1 : record.getTtrType().ordinal());
        values.put("csat_status", record.getShowedCsat().getValue());
        values.put("end_timestamp", record.getEndTimestamp());
        values.put("close_reason", record.getCloseReason() == null ? -1 : record.getCloseReason().ordinal());
        values.put("unread_msg_count", record.getUnreadMsgCount());
        values.put("start_timestamp", record.getStartTimestamp());
        values.put("concurrent_requests_counter", record.getConcurrentRequests());
        return values;
    }
}
