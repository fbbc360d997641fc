package com.evdedex.messaging.command;

import com.evdedex.api.response.types.AlertMode;
import com.evdedex.infra.Task;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.socket.SocketManager;
import com.evdedex.messaging.model.Conversations;
import com.evdedex.messaging.request.conversation.ChangeConversationTTRRequest;

public class ChangeConversationTTRCommand implements Task {

    private final Conversations conversationUtils;
    private String conversationId;
    private String brandId;
    private AlertMode ttrType;

    public ChangeConversationTTRCommand(Conversations conversationUtils, String conversationId, String brandId, AlertMode ttrType) {
        this.conversationUtils = conversationUtils;
        this.conversationId = conversationId;
        this.brandId = brandId;
        this.ttrType = ttrType;
    }

    @Override
    public void execute() {
        // When the conversation is not open, only a warning is logged and nothing is sent.
        if (!conversationUtils.hasOpenConversation(this.conversationId)) {
            AppLogger.INSTANCE.warning("ChangeConversationTTRCommand", "No open conversation found. aborting changing ttr type command");
            return;
        }

        // This local named brandId holds the stored conversation's id. The field brandId is the
        // value passed first to the request.
        String brandId = conversationUtils.getConversation(conversationId).getConversationId();

        ChangeConversationTTRRequest request = new ChangeConversationTTRRequest(this.brandId, brandId, ttrType, 0);
        SocketManager.getInstance().send(request);
    }
}
