/*
 * Swaps the submit command's send for marking the message keyed by dialogId as QUEUED and fetching
 * its row id, which is then reported along with the queue id.
 */
package com.evdedex.messaging.command;

import com.evdedex.infra.utils.SendingCallback;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.model.ChatMessage;

/**
 * Submit command that marks its message as queued instead of sending it.
 */
public class QueuedSubmitCommand extends SubmitCommand {

    private long queueId;

    public QueuedSubmitCommand(MessagingComponents session, String authCertificate, String metadata,
                               String externalProviderId, String remoteKey, String campaignId, String conversationId,
                               SendingCallback callback, long queueId, String contentResponse, String activeDialog) {
        super(session, authCertificate, metadata, externalProviderId,
                remoteKey, campaignId, conversationId, callback, contentResponse);

        this.queueId = queueId;
        // activeDialog becomes the dialogId key for the storage calls in sendWithKey.
        this.dialogId = activeDialog;
    }


    @Override
    protected void sendWithKey(String key, SendingCallback callback) {
        // The key and callback parameters are unused; the callback notified later is the field of
        // the same name.
        session.messages.updateState(dialogId, ChatMessage.MessageState.QUEUED);
        session.messages.getMessageRowId(dialogId).setResultCallback(this::onQueueIdReceived).execute();
    }

    private void onQueueIdReceived(Long rowId) {
        this.messageRowId = rowId;
        if (this.callback != null) {
            // messageRowId is set before the null check, so it is stored even when there is no
            // callback.
            this.callback.onQueued(this.messageRowId, this.queueId);
        }
    }
}
