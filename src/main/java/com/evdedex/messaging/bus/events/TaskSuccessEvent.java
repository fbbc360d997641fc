/*
 * Reports that the task with the given id succeeded; the id is stored as given.
 */
package com.evdedex.messaging.bus.events;

import com.evdedex.infra.statemachine.Event;
import com.evdedex.infra.statemachine.interfaces.EventVisitor;
import com.evdedex.messaging.session.EventForwarder;

public class TaskSuccessEvent extends Event {
    private String taskId;

    public TaskSuccessEvent(String taskId) {
        super("TaskSuccessEvent");
        this.taskId = taskId;
    }

    /**
     * Routed through the EventForwarder overload for this type.
     */
    @Override
    public void accept(EventVisitor visitor) {
        ((EventForwarder)visitor).dispatch(this);
    }

    public String getTaskId() {
        return taskId;
    }
}
