package com.evdedex.messaging.model;

import android.database.Cursor;

import com.evdedex.api.response.types.ConversationStatus;
import com.evdedex.api.response.types.LegacyConversationStatus;
import com.evdedex.conversation.data.DialogData;
import com.evdedex.conversation.event.ConversationEvent;
import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.database.BaseDao;
import com.evdedex.infra.database.DatabaseExecutor;
import com.evdedex.infra.database.DbCommand;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The dialogs table, and the active dialog: the current dialog of the conversation that messages
 * are sent on.
 */
public class Dialogs extends BaseDao {

    private final Conversations conversations;
    private final HashSet<String> pendingRequests = new HashSet<>();
    /**
     * Volatile because DbCommand bodies and callers read and swap it from different threads.
     */
    private volatile DialogEntity activeDialog;
    private MessagingStore messages;

    public Dialogs(Conversations conversations) {
        super("dialogs");
        this.conversations = conversations;
    }

    /** The store that the dialogs' messages are kept in. */
    public void setMessageStore(MessagingStore messages) {
        this.messages = messages;
    }

    public DialogEntity getActiveDialog() {
        return activeDialog;
    }

    public void clearOpenDialog() {
        activeDialog = null;
    }

    public DialogEntity getDialog(String dialogId) {
        // With several matches, the one with the newest start time wins.
        return first("dialog_id=?", dialogId);
    }

    public DbCommand<DialogEntity> loadDialog(String dialogId) {
        return new DbCommand<>(() -> getDialog(dialogId));
    }

    public void addDialog(DialogEntity dialog) {
        getTable().insertOrUpdate(dialog.toContentValues());
    }

    /**
     * Stores the dialog as the active one.
     */
    public void updateDialog(DialogEntity dialog) {
        addDialog(dialog);
        activeDialog = dialog;
    }

    /**
     * Stores the dialogs that the server sent for the conversation.
     */
    public void updateConversationDialogs(ConversationData data) {
        for (DialogData dialog : data.dialogs) {
            addDialog(new DialogEntity(dialog, data));
        }
    }

    /**
     * The dialog that a new-conversation request opened until the server gives the ids.
     */
    public void createPendingDialog(String targetId, String brandId, long requestId) {
        // Placeholder ids; getDialogForConversation finds this row by request id plus
        // "TEMP_DIALOG" and replaces them.
        DialogEntity dialog = new DialogEntity(targetId, brandId, "TEMP_CONVERSATION", "TEMP_DIALOG", LegacyConversationStatus.PENDING);
        dialog.setRequestId(requestId);
        dialog.setStartTimestamp(System.currentTimeMillis());
        updateDialog(dialog);
    }

    /**
     * A closed dialog that holds local messages, such as the welcome message, the last of them
     * with the given sequence.
     */
    public void createDummyDialog(String brandId, String conversationId, String dialogId, int sequence, long timestamp) {
        // The brand id doubles as the target id, so getLatestDialog(brandId) finds this dialog.
        DialogEntity dialog = new DialogEntity(brandId, brandId, conversationId, dialogId, LegacyConversationStatus.CLOSE);
        dialog.setSequence(sequence);
        dialog.setStartTimestamp(timestamp);
        addDialog(dialog);
    }

    /**
     * The open dialog of the conversation. The pending dialog of the data's request becomes it
     * first: it takes the conversation id, which is also the id of a conversation's main dialog,
     * and the messages waiting on the active dialog.
     */
    public DbCommand<DialogEntity> getDialogForConversation(ConversationData data) {
        return new DbCommand<>(() -> {
            // A requestId of -1 means the data answers no request, so there is no pending dialog
            // to look for.
            DialogEntity pending = data.requestId == -1 ? null : first("request_id=? AND dialog_id=?", String.valueOf(data.requestId), "TEMP_DIALOG");
            if (pending == null) {
                // Null when the conversation has no stored open dialog.
                return first("conversation_id=? AND state=?", data.conversationId, String.valueOf(LegacyConversationStatus.OPEN.ordinal()));
            }
            pending.setConversationId(data.conversationId);
            pending.setDialogId(data.conversationId);
            pending.setState(LegacyConversationStatus.OPEN);
            // The row is matched on the literal placeholder id because the entity's own dialog id
            // has just been changed. Every row still holding "TEMP_DIALOG" is rewritten.
            getTable().update(pending.toContentValues(), "dialog_id=?", new String[]{"TEMP_DIALOG"});
            // The active dialog is swapped only when it belongs to the same request. The messages
            // are copied into the new dialog; the old entity's list isn't cleared.
            if (activeDialog != null && activeDialog.getRequestId() == data.requestId) {
                pending.getPendingEvents().addAll(activeDialog.getPendingEvents());
                activeDialog = pending;
            }
            return pending;
        });
    }

    public DbCommand<ArrayList<DialogEntity>> getDialogsForConversation(String conversationId) {
        return new DbCommand<>(() -> all("conversation_id=?", conversationId));
    }

    /**
     * The newest dialog of the target.
     */
    public DbCommand<DialogEntity> getLatestDialog(String targetId) {
        return new DbCommand<>(() -> first("target_id=?", targetId));
    }

    /**
     * The newest dialog of the conversation, with its agent.
     */
    public DbCommand<DialogEntity> getLatestDialogOfConversation(String conversationId) {
        return new DbCommand<>(() -> first("conversation_id=?", conversationId));
    }

    /**
     * Stores the active dialog as it is now.
     */
    public DbCommand<Void> saveAll() {
        return new DbCommand<>(() -> {
            // Read once into a local, so clearOpenDialog on another thread can't null it between
            // the check and the write.
            DialogEntity dialog = activeDialog;
            if (dialog != null) {
                addDialog(dialog);
            }
            return null;
        });
    }

    /**
     * Closes the dialog with the conversation's close reason and end time where it has none; when
     * the conversation is closed, its record is closed too. The result is null when the stored
     * dialog was closed already.
     */
    public DbCommand<DialogEntity> closeDialog(ConversationData data, DialogEntity dialog, boolean firstClosedConversation) {
        return new DbCommand<>(() -> {
            DialogEntity stored = getDialog(dialog.getDialogId());
            // A dialog that isn't stored yet is closed and inserted. Returning null for an
            // already-closed one keeps the conversation close from running twice.
            if (stored != null && stored.isClosed()) {
                return null;
            }
            dialog.setState(LegacyConversationStatus.CLOSE);
            if (dialog.getCloseReason() == null) {
                dialog.setCloseReason(data.closeReason);
            }
            if (dialog.getEndTimestamp() <= 0) {
                dialog.setEndTimestamp(data.endTimestamp > 0 ? data.endTimestamp : System.currentTimeMillis());
            }
            addDialog(dialog);
            if (data.state == ConversationStatus.CLOSE) {
                // Run synchronously inside this command, so the conversation record is closed
                // before the dialog is returned.
                conversations.closeConversation(data, firstClosedConversation).executeSync();
            }
            return dialog;
        });
    }

    /**
     * Stores the dialog's message events (MessagingStore.addEvents) and the last sequence they
     * reach; the callback gets the dialog, null when it isn't stored.
     */
    public void storeMessages(String dialogId, ArrayList<ConversationEvent> events, boolean fromHistory, boolean notify,
                              ResultCallback<DialogEntity, Exception> callback) {
        DatabaseExecutor.execute(() -> {
            DialogEntity dialog;
            try {
                // Only runtime failures reach onError. onSuccess sits outside the try, so an
                // exception thrown by the callback isn't reported to onError.
                int sequence = messages.addEvents(dialogId, events, fromHistory, notify);
                dialog = getDialog(dialogId);
                // The stored sequence only moves forward, so an older history batch never lowers
                // it; from -1 any sequence of 0 or more is taken.
                if (dialog != null && sequence > dialog.getSequence()) {
                    dialog.setSequence(sequence);
                    addDialog(dialog);
                }
            } catch (RuntimeException e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess(dialog);
        });
    }

    public synchronized void markRequestStarted(String dialogId) {
        pendingRequests.add(dialogId);
    }

    public synchronized void markRequestFinished(String dialogId) {
        pendingRequests.remove(dialogId);
    }

    private DialogEntity first(String selection, String... args) {
        ArrayList<DialogEntity> dialogs = all(selection, args);
        return dialogs.isEmpty() ? null : dialogs.get(0);
    }

    /**
     * The matching dialogs, newest first.
     */
    private ArrayList<DialogEntity> all(String selection, String... args) {
        ArrayList<DialogEntity> dialogs = new ArrayList<>();
        // Ties in start time go to the row inserted last.
        try (Cursor cursor = getTable().query(null, selection, args, null, null, "start_timestamp DESC, _id DESC")) {
            while (cursor.moveToNext()) {
                dialogs.add(new DialogEntity(cursor));
            }
        }
        return dialogs;
    }
}
