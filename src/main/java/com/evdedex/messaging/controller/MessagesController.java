package com.evdedex.messaging.controller;

import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.command.DeliveryStatusUpdateCommand;
import com.evdedex.messaging.command.tasks.QueryMessagesTask;
import com.evdedex.messaging.model.DialogEntity;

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
        new QueryMessagesTask(session, brandId, conversationId, dialogId, fromSequence, notifyUi).execute();
    }

    /** Sends READ for the agent's messages in the conversation's dialogs that are not read yet. */
    public void sendReadAck(String brandId, String targetId, String conversationId) {
        if (conversationId == null) {
            return;
        }
        String target = targetId != null ? targetId : brandId;
        for (DialogEntity dialog : session.dialogs.getDialogsForConversation(conversationId).executeSync()) {
            session.messages.takeUnreadSequences(dialog.getDialogId()).setResultListener(sequences -> {
                if (!sequences.isEmpty()) {
                    new DeliveryStatusUpdateCommand(brandId, target, dialog.getDialogId(), conversationId, sequences).execute();
                }
            }).execute();
        }
    }
}
