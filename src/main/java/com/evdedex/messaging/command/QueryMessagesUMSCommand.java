/*
 * Asks the session's controller to query messages starting from a sequence, and reports the result
 * through a local broadcast keyed by dialog id. The result path exists only after setCallback has
 * registered the receiver. The first matching broadcast unregisters the receiver and turns its
 * success flag into onTaskSuccess or onTaskError.
 */
package com.evdedex.messaging.command;

import android.content.Context;
import android.content.Intent;

import com.evdedex.infra.LocalBroadcastReceiver;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.RequestType;
import com.evdedex.messaging.task.QueryCallback;
import com.evdedex.messaging.command.tasks.QueryMessagesTask;

/**
 * Sends query messages request to UMS
 */
public class QueryMessagesUMSCommand extends AbstractCommand {

    private LocalBroadcastReceiver queryNotificationReceiver;
    /**
     * The sequence to start the query from; it is only passed on and logged here.
     */
    private int fromSequence;

    public QueryMessagesUMSCommand(MessagingComponents session, String brandId, String conversationId, String dialogId, int fromSequence, boolean isFinal) {
        super(session, dialogId, conversationId, brandId, isFinal);
        this.fromSequence = fromSequence;
    }

    @Override
    public void execute() {
        AppLogger.INSTANCE.debug("QueryMessagesUMSCommand", "Sending query messages from sequence " + fromSequence);

        // The session is passed to its own controller, along with the ids stored by the base
        // class.
        session.getController().queryMessages(session, brandId, conversationId, dialogId, fromSequence, isFinal);
    }

    /**
     * set a callback for handling receiving query response
     */
    @Override
    public void setCallback(QueryCallback callback) {
        super.setCallback(callback);
        // The receiver is built once per command and registered again on every setCallback call.
        // It listens on the prefix plus dialogId.
        if (queryNotificationReceiver == null) {
            queryNotificationReceiver = new LocalBroadcastReceiver.Builder()
                    .addAction(QueryMessagesTask.Companion.getActionPrefix() + dialogId)
                    .build(this::onQueryNotification);
        }
        queryNotificationReceiver.register();
    }

    private void onQueryNotification(Context context, Intent intent) {
        // The receiver is unregistered before the callback runs, so each registration handles a
        // single notification.
        queryNotificationReceiver.unregister();
        AppLogger.INSTANCE.debug("QueryMessagesUMSCommand", "Got Message Event notification for dialog id: " + dialogId + " conversation ID: " + conversationId + ". Sending callback finished successfully");
        // A missing success extra counts as false, so that case takes the error path with whatever
        // error text the intent carries.
        if (intent.getBooleanExtra(QueryMessagesTask.Companion.getSuccessExtra(), false)) {
            callback.onTaskSuccess();
        } else {
            callback.onTaskError(RequestType.QUERY_MESSAGES, new Exception(intent.getStringExtra(QueryMessagesTask.Companion.getErrorExtra())));
        }
    }
}
