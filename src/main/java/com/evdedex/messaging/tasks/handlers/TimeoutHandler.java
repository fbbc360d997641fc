package com.evdedex.messaging.tasks.handlers;

import com.evdedex.messaging.ConnectionEvent;
import com.evdedex.messaging.FailureReason;

/** A task's timer: when it runs out, the task is reported failed to its listener. */
public interface TimeoutHandler {

    /**
     * Gets the step and the reason once the timer has run out.
     */
    interface Listener {
        void onTaskFailed(ConnectionEvent task, FailureReason reason, Exception exception);
    }

    /**
     * Names the task that this timer belongs to.
     */
    String getTaskId();

    Listener getListener();
}
