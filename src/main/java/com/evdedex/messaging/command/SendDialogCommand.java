package com.evdedex.messaging.command;

import com.evdedex.api.response.types.LegacyConversationStatus;
import com.evdedex.infra.Task;
import com.evdedex.infra.model.types.ChatState;
import com.evdedex.infra.network.socket.SocketManager;
import com.evdedex.messaging.model.ConversationUtils;
import com.evdedex.messaging.model.DialogEntity;
import com.evdedex.messaging.request.conversation.ChatStateChangeRequest;

/**
 * Sends a dialog request for the current dialog when that dialog is open.
 */
public class SendDialogCommand implements Task {

    private final ConversationUtils conversationUtils;
    private String brandId;
    private ChatState chatState;

    public SendDialogCommand(ConversationUtils conversationUtils, String brandId, ChatState chatState) {
        this.conversationUtils = conversationUtils;
        this.brandId = brandId;
        this.chatState = chatState;
    }

    @Override
    public void execute() {
        // The active dialog is read when the command runs, not when it is built, so the request
        // goes to whichever dialog is current at that moment.
        DialogEntity dialog = conversationUtils.getActiveDialog();

        // When there is no dialog, or the dialog is not OPEN, nothing is sent and the chat state is
        // never used.
        if ((dialog != null) && (dialog.getState() == LegacyConversationStatus.OPEN)) {
            SocketManager.getInstance().send(new ChatStateChangeRequest(brandId, dialog.getDialogId(), dialog.getConversationId(), chatState));
        }
    }
}
