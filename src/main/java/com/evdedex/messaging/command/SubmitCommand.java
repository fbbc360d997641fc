/*
 * Abstract base for commands on a conversation's stored submission; its constructor hands the
 * session, auth certificate, provider id, remote key, conversation id, metadata and callback to
 * ConversationCommand.
 */
package com.evdedex.messaging.command;

import com.evdedex.infra.utils.SendingCallback;
import com.evdedex.messaging.MessagingComponents;

/**
 * A ConversationCommand on a stored submission (a campaign's response) of a conversation.
 */
public abstract class SubmitCommand extends ConversationCommand {

    public SubmitCommand(MessagingComponents session, String authCertificate, String metadata, String externalProviderId, String remoteKey,
                         String campaignId, String conversationId, SendingCallback callback, String contentResponse) {
        super(session, authCertificate, externalProviderId, remoteKey, conversationId, conversationId, metadata, callback);
    }
}
