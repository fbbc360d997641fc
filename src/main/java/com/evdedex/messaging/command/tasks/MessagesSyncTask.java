package com.evdedex.messaging.command.tasks;

import com.evdedex.messaging.model.Conversations;
import com.evdedex.messaging.model.Dialogs;
import com.evdedex.messaging.model.MessagingStore;
import com.evdedex.messaging.model.UserDao;

/**
 * The messages of open dialogs are queried when their conversation's change notification comes;
 * at the session's start there is nothing to sync yet.
 */
public class MessagesSyncTask extends SessionTask {

    private final MessagingStore messages;
    private final Dialogs dialogs;
    private final UserDao users;
    private final Conversations conversations;

    public MessagesSyncTask(MessagingStore messages, Dialogs dialogs, UserDao users, Conversations conversations) {
        this.messages = messages;
        this.dialogs = dialogs;
        this.users = users;
        this.conversations = conversations;
    }

    @Override
    public void execute() {
        // Reports success at once, with no query and no store access; the queries come later, per
        // dialog, when change notifications arrive.
        callback.onTaskSuccess();
    }
}
