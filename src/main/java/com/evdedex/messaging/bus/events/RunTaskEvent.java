/*
 * Asks the forwarder to run the task with the given id, carrying the retry count along with it.
 */
package com.evdedex.messaging.bus.events;

import com.evdedex.infra.statemachine.Event;
import com.evdedex.infra.statemachine.interfaces.EventVisitor;
import com.evdedex.messaging.session.EventForwarder;

public class RunTaskEvent extends Event {
    private int taskId;
    int retryCount = 0;

    public RunTaskEvent() {
        super("RunTaskEvent");
    }

    public RunTaskEvent(int taskId, int retryCount) {
        super("RunTaskEvent");
        this.taskId = taskId;
        this.retryCount = retryCount;
    }

    @Override
    public void accept(EventVisitor visitor) {
        ((EventForwarder)visitor).dispatch(this);
    }
    /**
     * Appends the id, so task 7 prints as the base text followed by " #7"; the no-argument form
     * leaves the id at 0.
     */
    @Override
    public String toString() {
        return super.toString() + " #" + taskId;
    }
}
