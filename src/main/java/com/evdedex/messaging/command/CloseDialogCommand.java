/*
 * Closes the active dialog on the socket, but only if it is the dialog this command names. The
 * request is built inside execute, and setCallback hands the callback on to the request whether it
 * is called before or after execute. When there is no active dialog, or the ids differ, an error
 * is logged and the callback is never called.
 */
package com.evdedex.messaging.command;

import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.Task;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.socket.SocketManager;
import com.evdedex.messaging.model.ConversationUtils;
import com.evdedex.messaging.model.DialogEntity;
import com.evdedex.messaging.request.conversation.CloseDialogRequest;

public class CloseDialogCommand implements Task {
    private ResultCallback<Integer, Exception> callback;
    private CloseDialogRequest request;
    private final ConversationUtils conversationUtils;
    private String brandId;
    private String dialogId;

    public CloseDialogCommand(ConversationUtils conversationUtils, String dialogId, String brandId) {
        this.conversationUtils = conversationUtils;
        this.brandId = brandId;
        this.dialogId = dialogId;
    }

    public void setCallback(ResultCallback<Integer, Exception> callback) {
        this.callback = callback;
        // Read into a local variable so the null check and the call use the same reference.
        CloseDialogRequest request = this.request;
        if (request != null) {
            request.setCallback(callback);
        }
    }

    @Override
    public void execute() {
        DialogEntity dialog = conversationUtils.getActiveDialog();
        if (dialog != null) {
            String activeDialogId = dialog.getDialogId();
            // The comparison ignores case, so dialog ids ABC and abc count as the same dialog.
            if (activeDialogId.equalsIgnoreCase(dialogId)) {
                // The active dialog's own id is sent, which may differ in case from dialogId.
                request = new CloseDialogRequest(this.brandId, /* The dialog id of the current open dialog*/activeDialogId, /* The conversation id   */dialog.getConversationId(), "Closed by Consumer");
                request.setCallback(callback);
                SocketManager.getInstance().send(request);
            } else {
                AppLogger.INSTANCE.error("CloseDialogCommand", ErrorCodes.ERR_000000E3,
                        "The dialog with this ID (" + dialogId + ") is not an active dialog");
            }
        } else {
            AppLogger.INSTANCE.error("CloseDialogCommand", ErrorCodes.ERR_000000E4,
                    "No open dialog found. Aborting resolve conversation command.");
        }
    }
}
