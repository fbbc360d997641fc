package com.evdedex.messaging.command.tasks;

import com.evdedex.messaging.MessagingComponents;

/**
 * The brand's conversations come as change notifications once the subscription is made; what is
 * stored stays until they come, so there is nothing to fetch first.
 */
public class ConversationsSyncTask extends SessionTask {

    private final MessagingComponents session;

    public ConversationsSyncTask(MessagingComponents session) {
        this.session = session;
    }

    @Override
    public void execute() {
        // Succeeds at once and sends no request, so the session's start never waits on this step.
        callback.onTaskSuccess();
    }
}
