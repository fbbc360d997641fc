/*
 * Turns a network task's callback into state machine events: each dispatch method builds an event
 * tagged with the owning task's name and posts it to the shared state machine. A connect is posted
 * as a secondary-success event while the reconnecting flag is set, otherwise as a plain success
 * event. Failures become a failed event carrying the action, category and exception, plus the
 * server error response when the four-argument overload is used.
 */
package com.evdedex.messaging.session;

import com.evdedex.infra.statemachine.Event;
import com.evdedex.infra.statemachine.interfaces.State;
import com.evdedex.infra.statemachine.interfaces.StateMachine;
import com.evdedex.messaging.ConnectionEvent;
import com.evdedex.messaging.FailureReason;
import com.evdedex.messaging.bus.events.SecondaryTaskSuccessEvent;
import com.evdedex.messaging.bus.events.TaskFailedEvent;
import com.evdedex.messaging.bus.events.TaskSuccessEvent;
import com.evdedex.messaging.network.task.TaskCallback;

/**
 * Turns task results into events posted to the state machine.
 */
class CallbackAdapter implements TaskCallback {

    /**
     * Set to the owning task's simple class name by ModuleRegistry, so the state machine can tell
     * which task an event came from.
     */
    protected String tag;

    private StateMachine<State> stateMachine;
    private boolean reconnecting = false;

    public CallbackAdapter(StateMachine<State> stateMachine, String tag) {

        this.stateMachine = stateMachine;
        this.tag = tag;

    }

    @Override
    public void dispatchConnect() {

        // The flag is read at dispatch time, so setReconnecting has to be called before the task
        // reports its connect for the right event kind to be posted.
        Event event = reconnecting ?
                new SecondaryTaskSuccessEvent(tag) :
                new TaskSuccessEvent(tag);

        stateMachine.postEvent(event);
    }

    @Override
    public void dispatchFailure(ConnectionEvent action, FailureReason errorCategory, Exception exception) {

        TaskFailedEvent event = new TaskFailedEvent(tag, action, errorCategory, exception);

        stateMachine.postEvent(event);
    }

    @Override
    public void dispatchFailure(ConnectionEvent action, FailureReason errorCategory, com.evdedex.infra.messages.responses.ErrorResponse data, Exception exception) {

        TaskFailedEvent event = new TaskFailedEvent(tag, action, errorCategory, data, exception);

        stateMachine.postEvent(event);
    }

    @Override
    public void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }
}
