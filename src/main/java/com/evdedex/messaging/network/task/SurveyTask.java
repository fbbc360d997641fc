package com.evdedex.messaging.network.task;

import com.evdedex.messaging.model.ConversationUtils;
import com.evdedex.messaging.model.MessagingStore;
import com.evdedex.messaging.model.UserDao;

/** Surveys come with the conversations; this step only needs the stores to be there. */
public class SurveyTask extends BaseTask {

    private final UserDao users;
    private final MessagingStore messages;
    private final ConversationUtils conversationUtils;

    public SurveyTask(UserDao users, MessagingStore messages, ConversationUtils conversationUtils) {
        this.users = users;
        this.messages = messages;
        this.conversationUtils = conversationUtils;
    }

    /**
     * Reports success at once, so the connection moves on without waiting for anything here.
     */
    @Override
    public void execute() {
        callback.onTaskSuccess();
    }
}
