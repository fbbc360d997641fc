package com.evdedex.messaging.command;

import com.evdedex.infra.Task;
import com.evdedex.infra.network.socket.SocketManager;
import com.evdedex.infra.utils.SendingCallback;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.model.DialogEntity;
import com.evdedex.messaging.request.conversation.MessageEntity;
import com.evdedex.messaging.timeout.MessageTimeoutQueue;

/**
 * A command that publishes the messages waiting on a fetched dialog, once the key that they are
 * sent with (the dialog's target) is known (sendWithKey).
 */
public abstract class BaseFetchCommand implements Task {

    protected final MessagingComponents session;
    protected final DialogEntity dialog;
    /**
     * Starts as the dialog's id and is what sendMessage stamps on each message and on its timeout
     * entry.
     */
    protected String dialogId;
    private final SendingCallback callback;

    public BaseFetchCommand(DialogEntity dialog, SendingCallback callback, MessagingComponents session) {
        this.dialog = dialog;
        this.callback = callback;
        this.session = session;
        dialogId = dialog.getDialogId();
    }

    @Override
    public void execute() {
        // The dialog's target is the key; subclasses decide when sendMessage runs.
        sendWithKey(dialog.getTargetId(), callback);
    }

    protected abstract void sendWithKey(String key, SendingCallback callback);

    /** Publishes the dialog's waiting messages on the dialog that dialogId names, each with its publish timeout. */
    protected void sendMessage() {
        dialog.takePendingEvents().onResult(messages -> {
            for (MessageEntity message : messages) {
                message.setDialogId(dialogId).setConversationId(dialog.getConversationId());
                SocketManager.getInstance().send(message);
                // The sequence is narrowed to int for the timeout queue; a value above
                // Integer.MAX_VALUE wraps to a negative number.
                session.messages.timeoutQueue.addMessage(MessageTimeoutQueue.TimeoutType.PUBLISH, (int) message.getSequence(), dialog.getBrandId(), dialogId, message.getMessageId());
            }
        }).execute();
    }
}
