/*
 * Carries a failed task to the EventForwarder: its id, the ConnectionEvent, a FailureReason, the
 * exception and, with the second constructor, an ErrorResponse.
 */
package com.evdedex.messaging.bus.events;

import com.evdedex.infra.messages.responses.ErrorResponse;
import com.evdedex.infra.statemachine.Event;
import com.evdedex.infra.statemachine.interfaces.EventVisitor;
import com.evdedex.messaging.ConnectionEvent;
import com.evdedex.messaging.FailureReason;
import com.evdedex.messaging.session.EventForwarder;

public class TaskFailedEvent extends Event {
    private final ConnectionEvent task;
    private final Exception exception;
    private final String taskId;
    private ErrorResponse errorInfo;
    private FailureReason failureReason;

    /**
     * Leaves errorInfo null, so callers of getErrorInfo must allow for that.
     */
    public TaskFailedEvent(String taskId, ConnectionEvent task, FailureReason failureReason, Exception exception) {
        super("TaskFailedEvent");
        this.taskId = taskId;
        this.task = task;
        this.exception = exception;
        this.failureReason = failureReason;
    }

    /**
     * Same as the other constructor plus errorInfo, which comes before the exception in the
     * argument order.
     */
    public TaskFailedEvent(String taskId, ConnectionEvent task, FailureReason failureReason, ErrorResponse errorInfo, Exception exception) {
        super("TaskFailedEvent");
        this.taskId = taskId;
        this.task = task;
        this.exception = exception;
        this.errorInfo = errorInfo;
        this.failureReason = failureReason;
    }

    /**
     * The cast picks the dispatch overload for TaskFailedEvent; a visitor of any other class
     * throws ClassCastException.
     */
    @Override
    public void accept(EventVisitor visitor) {
        ((EventForwarder) visitor).dispatch(this);
    }

    public ConnectionEvent getTask() {
        return task;
    }

    public Exception getException() {
        return exception;
    }

    public String getTaskId() {
        return taskId;
    }

    public ErrorResponse getErrorInfo() {
        return errorInfo;
    }

    public FailureReason getFailureReason() {
        return failureReason;
    }
}
