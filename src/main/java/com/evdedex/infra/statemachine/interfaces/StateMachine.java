package com.evdedex.infra.statemachine.interfaces;

import com.evdedex.infra.statemachine.Event;

/** Takes events for its current state. */
public interface StateMachine<S extends State> {
    /**
     * BaseStateMachine queues the event and returns before the state handles it.
     */
    void postEvent(Event event);
}
