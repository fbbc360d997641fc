package com.evdedex.messaging.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.evdedex.conversation.data.ContentType;
import com.evdedex.conversation.data.Event;
import com.evdedex.conversation.data.ParticipantInfo;
import com.evdedex.conversation.event.ConversationEvent;
import com.evdedex.infra.controller.EncryptionHelper;
import com.evdedex.infra.database.BaseDao;
import com.evdedex.infra.database.DbCommand;
import com.evdedex.infra.database.model.files.LoadStatus;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.utils.CryptoVersion;
import com.evdedex.messaging.timeout.MessageTimeoutQueue;
import com.evdedex.messaging.timeout.request.TimeoutListener;
import com.evdedex.publish.message.FileMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The messages table. Message texts are stored encrypted with each message's CryptoVersion. The
 * welcome and campaign messages live in the welcome dialog, one for each sequence (-4 the brand's
 * welcome, -5 the outbound campaign's). A message that is published waits in the timeout queue
 * for its reply; one that gets none in time is failed (ERROR).
 */
public class MessagingStore extends BaseDao implements TimeoutListener {

    private static final String TAG = "MessagingStore";
    /**
     * Dialog id under which the welcome and campaign messages are stored. readWelcomeText,
     * removeWelcomeMessage and removeFirstTimeConversationMessage all select by it.
     */
    private static final String WELCOME_DIALOG = "KEY_WELCOME_DIALOG_ID";

    /**
     * Told when stored messages change, so that a screen showing them reloads.
     */
    public interface Listener {
        void onMessagesChanged();
    }

    private final InvitationStore invitations;
    private volatile Listener listener;
    private volatile boolean historyDone;
    private FileDao files;
    /**
     * The queue is built with this store as its listener, so publish timeouts come back to
     * onPublishTimeout.
     */
    public final MessageTimeoutQueue timeoutQueue = new MessageTimeoutQueue(this);

    public MessagingStore(InvitationStore invitations) {
        super("messages");
        this.invitations = invitations;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The table that the files of received file messages are kept in. */
    public void setFileTable(FileDao files) {
        this.files = files;
    }

    /**
     * Stores the message and gives its row id. A secure-form invitation is also kept in the
     * invitation store.
     */
    public DbCommand<Long> addMessage(ChatMessage message, boolean notify) {
        return new DbCommand<>(() -> {
            // The row is inserted before the invitation is kept, and the listener is told only
            // after both.
            long rowId = getTable().insert(toContentValues(message));
            if (message.getContentType() == ContentType.forms_secure_invitation) {
                addInvitation(message.getText());
            }
            if (notify) {
                notifyChanged();
            }
            return rowId;
        });
    }

    /**
     * Sets the state of the message with this event id, or of every message of the dialog with
     * this id.
     */
    public void updateState(String key, ChatMessage.MessageState state) {
        ContentValues values = new ContentValues();
        values.put("status", state.ordinal());
        // The key is matched against both columns, so a dialog id sets the state of every message
        // in that dialog.
        getTable().update(values, "eventId=? OR dialogId=?", new String[]{key, key});
        notifyChanged();
    }

    /**
     * Stores a dialog's message events: each content event not stored yet (by its event id, else
     * its sequence) as a message, the agent's already READ when they come from the history; each
     * accept or read status on the dialog's messages of its sequences. A file message is stored
     * with its caption as text and its file's row, to be downloaded. Gives the highest sequence.
     */
    int addEvents(String dialogId, List<ConversationEvent> events, boolean fromHistory, boolean notify) {
        // Stays -1 when no event has a body.
        int lastSequence = -1;
        for (ConversationEvent event : events) {
            // Events without a body are skipped and do not count toward the highest sequence.
            if (event.event == null) {
                continue;
            }
            lastSequence = Math.max(lastSequence, event.sequence);
            if ("AcceptStatusEvent".equals(event.event.type) && event.event.sequenceList != null
                    && ("ACCEPT".equals(event.event.status) || "READ".equals(event.event.status))) {
                // The condition above limits the status to ACCEPT or READ, the names given to
                // valueOf.
                setStates(dialogId, event.event.sequenceList, ChatMessage.MessageState.valueOf(event.event.status));
            } else if ("ContentEvent".equals(event.event.type) && !isStored(dialogId, event)) {
                // Missing originator metadata makes the message an agent's.
                boolean fromConsumer = event.originatorMetadata != null && event.originatorMetadata.role == ParticipantInfo.ParticipantRole.CONSUMER;
                FileMessage file = fileOf(event.event);
                // Agent messages from the history are stored as READ, so takeUnreadSequences,
                // which picks RECEIVED agent rows, never returns them.
                long rowId = getTable().insert(toContentValues(new ChatMessage(event.originatorId, file != null ? file.getContent() : event.event.message,
                        event.serverTimestamp, dialogId, event.eventId,
                        fromConsumer ? ChatMessage.MessageSource.CONSUMER : ChatMessage.MessageSource.AGENT,
                        fromHistory && !fromConsumer ? ChatMessage.MessageState.READ : ChatMessage.MessageState.RECEIVED,
                        event.sequence, event.event.contentType, CryptoVersion.VERSION_1)));
                if (file != null) {
                    // The file row is keyed by the message's row id and is added synchronously,
                    // before the next event.
                    files.addFileAsync(rowId, new FileEntry(file.getFileType(), file.getPreview(), null, file.getRelativePath(), LoadStatus.NOT_STARTED)).executeSync();
                }
            }
        }
        if (notify) {
            notifyChanged();
        }
        return lastSequence;
    }

    /** The file message of a hosted/file event; null for other content. */
    private static FileMessage fileOf(Event event) {
        try {
            // Only hosted/file content is parsed. On bad JSON, null is returned, and the raw
            // message is then stored as plain text.
            return ContentType.hosted_file.getMimeType().equals(event.contentType) ? new FileMessage(new JSONObject(event.message)) : null;
        } catch (JSONException e) {
            AppLogger.instance.warningThrowable(TAG, "File message without JSON", e);
            return null;
        }
    }

    private boolean isStored(String dialogId, ConversationEvent event) {
        // Lookup is by event id when there is one, else by dialog and server sequence.
        String selection = event.eventId != null ? "eventId=?" : "dialogId=? AND serverSequence=?";
        String[] args = event.eventId != null ? new String[]{event.eventId} : new String[]{dialogId, String.valueOf(event.sequence)};
        try (Cursor cursor = getTable().query(new String[]{"_id"}, selection, args, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    /** Raises the state of the dialog's messages of these sequences; a later state is kept. */
    private void setStates(String dialogId, int[] sequences, ChatMessage.MessageState state) {
        for (int sequence : sequences) {
            ContentValues values = new ContentValues();
            values.put("status", state.ordinal());
            // status<? only ever raises a state, so a late ACCEPT does not lower a READ. This
            // relies on MessageState's declaration order.
            getTable().update(values, "dialogId=? AND serverSequence=? AND status<?",
                    new String[]{dialogId, String.valueOf(sequence), String.valueOf(state.ordinal())});
        }
    }

    /** The sequences of the dialog's agent messages that are not read yet, which are marked READ. */
    public DbCommand<List<Integer>> takeUnreadSequences(String dialogId) {
        return new DbCommand<>(() -> {
            List<Integer> sequences = new ArrayList<>();
            // The query and the update share these arguments, so the rows marked READ are the ones
            // selected. Sequences come back ascending, and the list is empty when none match.
            String[] args = {dialogId, String.valueOf(ChatMessage.MessageSource.AGENT.ordinal()), String.valueOf(ChatMessage.MessageState.RECEIVED.ordinal())};
            try (Cursor cursor = getTable().query(new String[]{"serverSequence"}, "dialogId=? AND messageType=? AND status=?", args, null, null, "serverSequence")) {
                while (cursor.moveToNext()) {
                    sequences.add(cursor.getInt(0));
                }
            }
            ContentValues values = new ContentValues();
            values.put("status", ChatMessage.MessageState.READ.ordinal());
            getTable().update(values, "dialogId=? AND messageType=? AND status=?", args);
            return sequences;
        });
    }

    /**
     * The server took the message with this event id: it is sent, with the sequence that the
     * server gave it in its dialog.
     */
    public void markSent(String eventId, int sequence) {
        ContentValues values = new ContentValues();
        // The server sequence stored here is what later accept and read events match in setStates.
        values.put("status", ChatMessage.MessageState.RECEIVED.ordinal());
        values.put("serverSequence", sequence);
        getTable().update(values, "eventId=?", new String[]{eventId});
        notifyChanged();
    }

    /** The message with this event id got no reply in time. */
    @Override
    public void onPublishTimeout(String brandId, String eventId, String dialogId) {
        // The event id is the key; updateState also matches it against dialogId.
        updateState(eventId, ChatMessage.MessageState.ERROR);
    }

    @Override
    public void onTimeout(String brandId) {
        AppLogger.instance.debug(TAG, "Timeout of a request of " + brandId);
    }

    public DbCommand<Long> getMessageRowId(String eventId) {
        return new DbCommand<>(() -> {
            try (Cursor cursor = getTable().query(new String[]{"_id"}, "eventId=?", new String[]{eventId}, null, null, null)) {
                // -1 when no message has this event id.
                return cursor.moveToFirst() ? cursor.getLong(0) : -1L;
            }
        });
    }

    /**
     * Moves the messages sent while the new conversation was pending to the dialog that the
     * server opened.
     */
    public DbCommand<Integer> updateDialogId(String dialogId) {
        return new DbCommand<>(() -> {
            ContentValues values = new ContentValues();
            values.put("dialogId", dialogId);
            // Gives the number of rows moved out of TEMP_DIALOG.
            return getTable().update(values, "dialogId=?", new String[]{"TEMP_DIALOG"});
        });
    }

    public void setHistoryDone(boolean historyDone) {
        this.historyDone = historyDone;
        notifyChanged();
    }

    public void notifyConversationChanged(String conversationId) {
        notifyChanged();
    }

    public void refreshFileMessage(long messageRowId) {
        notifyChanged();
    }

    /**
     * The account's messages by row id, oldest first: those of its dialogs, the welcome dialog's
     * included.
     */
    public DbCommand<LinkedHashMap<Long, ChatMessage>> getMessages(String brandId) {
        return new DbCommand<>(() -> {
            LinkedHashMap<Long, ChatMessage> messages = new LinkedHashMap<>();
            // Only dialogs listed for the brand in the dialogs table are included. Equal
            // timestamps fall back to _id, so insertion order holds, and the LinkedHashMap keeps
            // that order.
            try (Cursor cursor = getTable().rawQuery("SELECT * FROM messages WHERE dialogId IN"
                    + " (SELECT dialog_id FROM dialogs WHERE brand_id=?) ORDER BY timeStamp, _id", brandId)) {
                while (cursor.moveToNext()) {
                    messages.put(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), fromCursor(cursor));
                }
            }
            return messages;
        });
    }

    public DbCommand<Boolean> isWelcomeMessageExists() {
        return new DbCommand<>(() -> readWelcomeText() != null);
    }

    /**
     * The text of the newest welcome or campaign message; empty when there is none.
     */
    public DbCommand<String> getExistingWelcomeMessage() {
        return new DbCommand<>(() -> {
            String text = readWelcomeText();
            // Empty string instead of null when the welcome dialog has no message.
            return text == null ? "" : text;
        });
    }

    public DbCommand<Void> loadExistingWelcomeMessage(ChatMessage message) {
        return updateMessage(message);
    }

    public DbCommand<Void> showCampaignMessage(ChatMessage message) {
        return updateMessage(message);
    }

    /**
     * Puts the message in place of the welcome dialog's message with the same sequence.
     */
    public DbCommand<Void> updateMessage(ChatMessage message) {
        return new DbCommand<>(() -> {
            // Any earlier row with the same dialog and sequence is deleted first. The message then
            // gets a new row id instead of appearing twice.
            getTable().delete("dialogId=? AND serverSequence=?", new String[]{message.getDialogId(), String.valueOf(message.getSequence())});
            getTable().insert(toContentValues(message));
            notifyChanged();
            return null;
        });
    }

    public DbCommand<Void> removeWelcomeMessage() {
        return new DbCommand<>(() -> {
            getTable().delete("dialogId=?", new String[]{WELCOME_DIALOG});
            notifyChanged();
            return null;
        });
    }

    /** The view shows its first-time screen when told that the messages changed. */
    public DbCommand<Void> showFirstTimeConversation() {
        return new DbCommand<>(() -> {
            notifyChanged();
            return null;
        });
    }

    /** Removes the brand's welcome message (sequence -4), leaving a campaign's. */
    public DbCommand<Void> removeFirstTimeConversationMessage() {
        return new DbCommand<>(() -> {
            getTable().delete("dialogId=? AND serverSequence=?", new String[]{WELCOME_DIALOG, "-4"});
            notifyChanged();
            return null;
        });
    }

    private String readWelcomeText() {
        // The newest row by timeStamp wins, decrypted with that row's own encryptVer.
        try (Cursor cursor = getTable().query(new String[]{"text", "encryptVer"}, "dialogId=?", new String[]{WELCOME_DIALOG}, null, null, "timeStamp DESC")) {
            return cursor.moveToFirst() ? EncryptionHelper.decrypt(CryptoVersion.fromInt(cursor.getInt(1)), cursor.getString(0)) : null;
        }
    }

    private void addInvitation(String json) {
        try {
            invitations.addInvitation(new Invitation(new JSONObject(json)));
        } catch (JSONException e) {
            AppLogger.instance.warningThrowable(TAG, "Invitation message without JSON", e);
        }
    }

    private void notifyChanged() {
        // The volatile field is read once, so a concurrent setListener(null) between the check and
        // the call cannot cause a null dereference.
        Listener current = listener;
        if (current != null) {
            current.onMessagesChanged();
        }
    }

    private static ChatMessage fromCursor(Cursor cursor) {
        // The crypto version is read first because the text is decrypted with it.
        CryptoVersion cryptoVersion = CryptoVersion.fromInt(cursor.getInt(cursor.getColumnIndexOrThrow("encryptVer")));
        ChatMessage message = new ChatMessage(cursor.getString(cursor.getColumnIndexOrThrow("originatorId")),
                EncryptionHelper.decrypt(cryptoVersion, cursor.getString(cursor.getColumnIndexOrThrow("text"))),
                cursor.getLong(cursor.getColumnIndexOrThrow("timeStamp")),
                cursor.getString(cursor.getColumnIndexOrThrow("dialogId")),
                cursor.getString(cursor.getColumnIndexOrThrow("eventId")),
                ChatMessage.MessageSource.values()[cursor.getInt(cursor.getColumnIndexOrThrow("messageType"))],
                ChatMessage.MessageState.values()[cursor.getInt(cursor.getColumnIndexOrThrow("status"))],
                cursor.getInt(cursor.getColumnIndexOrThrow("serverSequence")),
                cursor.getString(cursor.getColumnIndexOrThrow("contentType")),
                cryptoVersion);
        message.setMetadata(cursor.getString(cursor.getColumnIndexOrThrow("metadata")));
        return message;
    }

    private static ContentValues toContentValues(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("eventId", message.getEventId());
        values.put("dialogId", message.getDialogId());
        values.put("originatorId", message.getOriginatorId());
        // The text is encrypted with the message's own version, and that version is stored so
        // fromCursor can decrypt it.
        values.put("text", EncryptionHelper.encrypt(message.getCryptoVersion(), message.getText()));
        values.put("encryptVer", message.getCryptoVersion().ordinal());
        values.put("contentType", message.getMimeType());
        values.put("messageType", message.getMessageType().ordinal());
        values.put("status", message.getMessageState().ordinal());
        values.put("timeStamp", message.getTimeStamp());
        values.put("serverSequence", message.getSequence());
        values.put("metadata", message.getMetadata());
        return values;
    }
}
