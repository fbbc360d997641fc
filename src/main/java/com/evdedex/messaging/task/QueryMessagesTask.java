/*
 * Runs a messages query for the task's target and account, and turns the result into a
 * task-listener outcome.
 */
package com.evdedex.messaging.task;

import com.evdedex.infra.ResultCallback;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.RequestType;
import com.evdedex.messaging.command.BaseAmsTask;
import com.evdedex.requests.QueryMessagesRequest.QueryMessagesResponse;

import java.util.ArrayList;

/**
 * Queries the messages of the target and reports the outcome to the task listener.
 */
public class QueryMessagesTask extends BaseAmsTask {

    public QueryMessagesTask(MessagingComponents amsHost, String targetId, String accountId, String brandId, boolean forceResend) {
        super(amsHost, targetId, accountId, brandId, forceResend);
    }

    @Override
    public void execute() {
        // Passes an empty list and true to the query. On failure, the listener gets a new generic
        // exception under QUERY_MESSAGES instead of the query's own error. With no listener set,
        // both outcomes are dropped.
        controller.queryController.queryMessages(targetId, new ArrayList<>(), true, accountId, new ResultCallback<QueryMessagesResponse, Exception>() {
            @Override
            public void onSuccess(QueryMessagesResponse result) {
                if (listener != null) {
                    listener.onTaskSuccess();
                }
            }

            @Override
            public void onError(Exception error) {
                if (listener != null) {
                    listener.onTaskError(RequestType.QUERY_MESSAGES, new Exception("unexpected QueryMessages" ));
                }
            }
        });
    }
}
