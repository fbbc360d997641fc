package com.evdedex.messaging.command.tasks;

import com.evdedex.messaging.MessagingComponents;

/** Messages left pending are sent again when their conversation's change notification comes; nothing to do at the start. */
public class PendingMessagesTask extends SessionTask {

    private final MessagingComponents session;

    public PendingMessagesTask(MessagingComponents session) {
        this.session = session;
    }

    @Override
    public void execute() {
        callback.onTaskSuccess();
    }
}
