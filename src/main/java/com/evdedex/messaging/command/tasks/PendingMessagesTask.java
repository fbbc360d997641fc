package com.evdedex.messaging.command.tasks;

import com.evdedex.infra.network.socket.SocketManager;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.requests.NamedRequest;

/**
 * Sends the messages left pending before the session was up: the new-conversation request that
 * they wait on, held by the conversation store, goes out now, and they are published once the
 * conversation opens.
 */
public class PendingMessagesTask extends SessionTask {

    private final MessagingComponents session;

    public PendingMessagesTask(MessagingComponents session) {
        this.session = session;
    }

    @Override
    public void execute() {
        NamedRequest request = session.conversations.takeHeldRequest();
        // With no held request nothing is sent, and the task still succeeds.
        if (request != null) {
            SocketManager.getInstance().send(request);
        }
        // Success is reported right after sending, without waiting for the conversation to open.
        callback.onTaskSuccess();
    }
}
