package com.evdedex.infra.statemachine;

import com.evdedex.infra.statemachine.interfaces.EventVisitor;

/** Something that happened, handed to the current state of a state machine. */
public abstract class Event {

    private final String name;

    protected Event(String name) {
        this.name = name;
    }

    /** Hands the event to the state, which handles it by its type. */
    public abstract void accept(EventVisitor visitor);

    @Override
    public String toString() {
        // This name is what the machine's log lines show.
        return name;
    }
}
