package com.evdedex.messaging.command;

import com.evdedex.infra.utils.SendingCallback;
import com.evdedex.messaging.MessagingComponents;

/**
 * A ConversationCommand on a stored message of a dialog with a title.
 */
public abstract class DialogCommand extends ConversationCommand {

    /**
     * Passes every argument except title on to ConversationCommand, in the same order.
     */
    public DialogCommand(MessagingComponents session, String authCertificate, String externalProviderId, String remoteKey,
                         String convId, String dialogId, String conversationMetadata, SendingCallback callback, String title) {
        super(session, authCertificate, externalProviderId, remoteKey, convId, dialogId, conversationMetadata, callback);
    }
}
