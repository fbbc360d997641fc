package com.evdedex.messaging.controller;

import com.evdedex.conversation.event.ConversationEvent;
import com.evdedex.infra.ResultCallback;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.command.DeliveryStatusUpdateCommand;
import com.evdedex.messaging.command.tasks.QueryMessagesTask;
import com.evdedex.messaging.model.DialogEntity;
import com.evdedex.requests.QueryMessagesRequest.QueryMessagesResponse;

import java.util.ArrayList;

/**
 * The messages of the session's dialogs over the socket: queries a dialog's messages, and sends
 * the read statuses of the agent's messages.
 */
public class MessagesController {

    private final MessagingComponents session;

    public MessagesController(MessagingComponents session) {
        this.session = session;
    }

    /**
     * Queries the dialog's messages newer than the sequence and stores them; the outcome goes out
     * as QueryMessagesTask's broadcast for the dialog.
     */
    public void queryMessages(MessagingComponents session, String brandId, String conversationId, String dialogId, int fromSequence, boolean notifyUi) {
        // Runs on the session passed in, not on this controller's own.
        new QueryMessagesTask(session, brandId, dialogId, fromSequence, notifyUi).execute();
    }

    /**
     * Queries the messages of the target's newest dialog newer than those it holds, stores them and
     * adds them to the list; the callback gets the reply, or the error when the target has no
     * dialog or the query fails.
     */
    public void queryMessages(String targetId, ArrayList<ConversationEvent> messages, boolean notifyUi, String accountId,
                              ResultCallback<QueryMessagesResponse, Exception> callback) {
        // The target's newest dialog is looked up on this thread before the query is sent.
        DialogEntity dialog = session.dialogs.getLatestDialog(targetId).executeSync();
        if (dialog == null) {
            // With no dialog nothing is queried; the callback gets the error at once.
            callback.onError(new IllegalStateException("No dialog for " + targetId));
            return;
        }
        // The dialog's stored sequence is the starting point, so only messages newer than those
        // held are asked for. The account id serves as the brand id.
        new QueryMessagesTask(session, accountId, dialog.getDialogId(), dialog.getSequence(), notifyUi,
                new ResultCallback<QueryMessagesResponse, Exception>() {
                    @Override
                    public void onSuccess(QueryMessagesResponse result) {
                        // The messages are added to the caller's list before the callback runs, so
                        // the callback sees them there.
                        messages.addAll(result.getMessages());
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(Exception error) {
                        callback.onError(error);
                    }
                }).execute();
    }

    /** Sends READ for the agent's messages in the conversation's dialogs that are not read yet. */
    public void sendReadAck(String brandId, String targetId, String conversationId) {
        // Without a conversation nothing is sent.
        if (conversationId == null) {
            return;
        }
        // Without a target the brand id serves as the target.
        String target = targetId != null ? targetId : brandId;
        // Each of the conversation's dialogs gets its own command.
        for (DialogEntity dialog : session.dialogs.getDialogsForConversation(conversationId).executeSync()) {
            session.messages.takeUnreadSequences(dialog.getDialogId()).setResultListener(sequences -> {
                // A dialog with no unread sequences sends nothing.
                if (!sequences.isEmpty()) {
                    new DeliveryStatusUpdateCommand(brandId, target, dialog.getDialogId(), conversationId, sequences).execute();
                }
            }).execute();
        }
    }
}
