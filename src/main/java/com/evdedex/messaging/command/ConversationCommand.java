package com.evdedex.messaging.command;

import com.evdedex.infra.Task;
import com.evdedex.infra.utils.SendingCallback;
import com.evdedex.messaging.MessagingComponents;

/**
 * A command on a stored message of a conversation, run once the key that it is sent with is known
 * (sendWithKey, with the remote key). dialogId names the message (its event id, or the dialog of
 * its messages); the callback hears where the message waits.
 */
public abstract class ConversationCommand implements Task {

    protected final MessagingComponents session;
    protected String dialogId;
    /**
     * -1 means no message row is known; this class never sets it.
     */
    protected long messageRowId = -1;
    protected SendingCallback callback;
    /**
     * Final, unlike dialogId, which subclasses may change.
     */
    private final String remoteKey;

    public ConversationCommand(MessagingComponents session, String authCertificate, String externalProviderId, String remoteKey,
                               String convId, String dialogId, String conversationMetadata, SendingCallback callback) {
        this.session = session;
        this.remoteKey = remoteKey;
        this.dialogId = dialogId;
        this.callback = callback;
    }

    @Override
    public void execute() {
        // The key is fixed at construction, so every execute sends with the same remote key.
        sendWithKey(remoteKey, callback);
    }

    protected abstract void sendWithKey(String key, SendingCallback callback);
}
