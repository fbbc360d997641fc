package com.evdedex.messaging.task;

import com.evdedex.infra.Callback;
import com.evdedex.messaging.MessagingController;
import com.evdedex.messaging.TaskType;
import com.evdedex.messaging.command.BaseAmsTask;
import com.evdedex.messaging.model.QueryResponse;

import java.util.ArrayList;

/**
 * Queries the messages of the target and reports the outcome to the task listener.
 */
public class QueryMessagesTask extends BaseAmsTask {

    /**
     * All arguments go to BaseAmsTask unchanged.
     */
    public QueryMessagesTask(MessagingController amsHost, String targetId, String accountId, String brandId, boolean forceResend) {
        super(amsHost, targetId, accountId, brandId, forceResend);
    }

    @Override
    public void execute() {
        // Starts with an empty list and passes true; the result itself is ignored, and only
        // success or failure reaches the listener.
        controller.queryController.queryMessages(targetId, new ArrayList<>(), true, accountId, new Callback<QueryResponse, Exception>() {
            @Override
            public void onSuccess(QueryResponse result) {
                // The listener may be unset, so both outcomes are dropped quietly in that case.
                if (listener != null) {
                    listener.onTaskSuccess();
                }
            }

            @Override
            public void onError(Exception error) {
                if (listener != null) {
                    // The original error is not forwarded; the listener always gets the same
                    // generic exception.
                    listener.onTaskError(TaskType.QUERY_MESSAGES, new Exception("unexpected QueryMessages" ));
                }
            }
        });
    }
}
