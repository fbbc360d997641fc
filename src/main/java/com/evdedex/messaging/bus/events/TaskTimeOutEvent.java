/*
 * Wraps a timed-out task together with its TimeoutHandler, which supplies both the task id and the
 * listener that hears of the failure.
 */
package com.evdedex.messaging.bus.events;

import com.evdedex.infra.statemachine.Event;
import com.evdedex.infra.statemachine.interfaces.EventVisitor;
import com.evdedex.messaging.ConnectionEvent;
import com.evdedex.messaging.FailureReason;
import com.evdedex.messaging.session.EventForwarder;
import com.evdedex.messaging.tasks.handlers.TimeoutHandler;

import java.util.concurrent.TimeoutException;

public class TaskTimeOutEvent extends Event {
    private final TimeoutHandler timeoutHandler;
    private ConnectionEvent task;

    public TaskTimeOutEvent(TimeoutHandler timeoutHandler, ConnectionEvent task) {
        super("TaskTimeOutEvent");
        this.timeoutHandler = timeoutHandler;
        this.task = task;
    }

    @Override
    public void accept(EventVisitor visitor) {
        ((EventForwarder) visitor).dispatch(this);
    }

    public String getTaskId() {
        return timeoutHandler.getTaskId();
    }

    /**
     * Reports the stored task to the handler's listener as failed, with FailureReason.TIMEOUT and
     * a new TimeoutException that has no message.
     */
    public void handleTimeout() {
        timeoutHandler.getListener().onTaskFailed(task, FailureReason.TIMEOUT, new TimeoutException());
    }
}
