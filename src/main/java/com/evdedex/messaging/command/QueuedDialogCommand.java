/*
 * After super has set up the dialog command, this class swaps sending for a QUEUED state update
 * and a row id lookup, both keyed by dialogId, and then reports the row id and queue id through
 * onQueued.
 */
package com.evdedex.messaging.command;

import com.evdedex.infra.utils.SendingCallback;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.model.ChatMessage;

/**
 * Dialog command that marks its message as queued instead of sending it.
 */
public class QueuedDialogCommand extends DialogCommand {

    private long queueId;

    public QueuedDialogCommand(MessagingComponents session, String authCertificate,
                               String externalProviderId, String remoteKey, String convId, String dialogId,
                               String conversationMetadata, SendingCallback callback, String title,
                               String consumerParticipantId, long queueId) {
        super(session, authCertificate, externalProviderId, remoteKey,
                convId, dialogId, conversationMetadata, callback, title);

        this.queueId = queueId;
        // consumerParticipantId replaces the dialogId set by super and becomes the key used by
        // both storage calls.
        this.dialogId = consumerParticipantId;
    }


    @Override
    protected void sendWithKey(String key, SendingCallback callback) {
        session.messages.updateState(dialogId, ChatMessage.MessageState.QUEUED);
        // The row id arrives later through onQueueIdReceived, after the state update has been
        // issued.
        session.messages.getMessageRowId(dialogId).setResultCallback(this::onQueueIdReceived).execute();
    }

    private void onQueueIdReceived(Long rowId) {
        this.messageRowId = rowId;
        if (this.callback != null) {
            this.callback.onQueued(this.messageRowId, this.queueId);
        }
    }

}
