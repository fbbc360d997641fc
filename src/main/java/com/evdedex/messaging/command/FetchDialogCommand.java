/*
 * Binds a base fetch to a given dialog id and skips the keyed send path.
 */
package com.evdedex.messaging.command;

import com.evdedex.infra.utils.SendingCallback;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.model.DialogEntity;

/**
 * Fetch command that sends right away, ignoring the given key.
 */
public class FetchDialogCommand extends BaseFetchCommand {


    public FetchDialogCommand(DialogEntity dialogEntity, String dialogId, SendingCallback callback, MessagingComponents session) {
        super(dialogEntity, callback, session);
        this.dialogId = dialogId;
    }

    @Override
    protected void sendWithKey(String key, SendingCallback callback) {
        sendMessage();
    }
}
