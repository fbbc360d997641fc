package com.evdedex.messaging.network.task;

/** Events go out through the event manager once the account's domain is known; this step has nothing to do. */
public class EventTask extends BaseTask {

    @Override
    public void execute() {
        // Succeeds at once, without checking the account.
        callback.onTaskSuccess();
    }
}
