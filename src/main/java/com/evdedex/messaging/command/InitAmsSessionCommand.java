/*
 * Runs the queued session setup steps in strict order, each one on a background thread. execute
 * removes the next task, gives it the session id and a callback whose success calls execute again,
 * so the queue drains one task per round. An empty queue reports success with null. Any task error
 * goes to the callback and stops the chain, leaving the remaining tasks queued.
 */
package com.evdedex.messaging.command;

import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.NetworkStatus;
import com.evdedex.infra.Task;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.utils.ThreadUtils;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.RequestType;
import com.evdedex.messaging.command.tasks.BaseTask;
import com.evdedex.messaging.command.tasks.ConversationsSyncTask;
import com.evdedex.messaging.command.tasks.MessagesSyncTask;
import com.evdedex.messaging.command.tasks.PendingMessagesTask;
import com.evdedex.messaging.task.QueryCallback;
import com.evdedex.messaging.command.tasks.SessionSetupTask;
import com.evdedex.messaging.command.tasks.SessionTask;
import com.evdedex.messaging.command.tasks.SubscriptionTask;
import com.evdedex.messaging.command.tasks.UserProfileTask;

import java.util.LinkedList;

/**
 * Runs the session initialization tasks one after another
 */
public class InitAmsSessionCommand implements Task {

    protected final MessagingComponents session;
    protected String sessionId;
    /**
     * Filled in the constructor and consumed by removeFirst, so a command can complete only once.
     */
    protected LinkedList<BaseTask> commandQueue = new LinkedList<>();
    protected ResultCallback<Object, Throwable> callback;

    /**
     * @param sessionId passed to each task before it runs
     */
    public InitAmsSessionCommand(MessagingComponents session, String sessionId, ResultCallback<Object, Throwable> callback) {
        this.session = session;
        this.sessionId = sessionId;
        this.callback = callback;
        buildCommandQueue();
    }

    /**
     * This order is the run order: setup, then conversation sync, message sync, pending messages,
     * subscription, and the user profile last.
     */
    protected void buildCommandQueue() {
        commandQueue.add(new SessionSetupTask(session));

        commandQueue.add(new ConversationsSyncTask(session));

        commandQueue.add(new MessagesSyncTask(session.messages, session.dialogs, session.users, session.conversations));

        commandQueue.add(new PendingMessagesTask(session));

        commandQueue.add(new SubscriptionTask(session));

        commandQueue.add(new UserProfileTask(session));

    }

    @Override
    public void execute() {

        // When the six tasks built here all succeed, execute runs seven times, and only the
        // seventh run reaches this point.
        if(commandQueue.size() == 0) { // no more tasks to run
            callback.onSuccess(null);
            return;
        }

        // When offline, it returns without calling either callback method; the queue is untouched,
        // so a later execute resumes at the same task.
        if (!NetworkStatus.isConnected()) {
            return;
        }

        ThreadUtils.runOnBackground(new Runnable() {
                @Override
                public void run() {
            BaseTask task = commandQueue.removeFirst();
            ((SessionTask) task).setSessionId(sessionId);
            task.setCallback(new QueryCallback() {
                @Override
                public void onTaskSuccess() {
                    InitAmsSessionCommand.this.execute();
                }

                @Override
                public void onTaskError(RequestType requestType, final Throwable throwable) {
                    AppLogger.INSTANCE.debug("InitAmsSessionCommand" , requestType.name() + " failed");
                    callback.onError(throwable);
                }
            });
            task.execute();

            }
        });


    }
}
