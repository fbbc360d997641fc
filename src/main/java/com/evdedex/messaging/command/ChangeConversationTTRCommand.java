/*
 * Sends a request to change a conversation's alert mode, but only when the target has an open
 * conversation; otherwise it logs a warning and sends nothing.
 */
package com.evdedex.messaging.command;

import com.evdedex.api.response.types.AlertMode;
import com.evdedex.infra.Task;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.socket.SocketManager;
import com.evdedex.messaging.model.Conversations;
import com.evdedex.messaging.request.conversation.ChangeConversationTTRRequest;

public class ChangeConversationTTRCommand implements Task {

    private final Conversations conversations;
    private String targetId;
    private String brandId;
    private AlertMode ttrType;

    public ChangeConversationTTRCommand(Conversations conversations, String targetId, String brandId, AlertMode ttrType) {
        this.conversations = conversations;
        this.targetId = targetId;
        this.brandId = brandId;
        this.ttrType = ttrType;
    }

    @Override
    public void execute() {
        // The same targetId is used for this check and for the lookup below, so getConversation is
        // only reached for a target that passed the check.
        if (!conversations.hasOpenConversation(this.targetId)) {
            AppLogger.INSTANCE.warning("ChangeConversationTTRCommand", "No open conversation found. aborting changing ttr type command");
            return;
        }

        // The field brandId is the value passed first to the request.
        String conversationId = conversations.getConversation(targetId).getConversationId();

        // The conversation id comes from the stored conversation, not from targetId.
        ChangeConversationTTRRequest request = new ChangeConversationTTRRequest(this.brandId, conversationId, ttrType, 0);
        SocketManager.getInstance().send(request);
    }
}
