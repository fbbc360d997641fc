package com.evdedex.infra.statemachine.interfaces;

/** A state of a state machine, told when it is entered and left. */
public interface State extends EventVisitor {
    void onEnter();

    /**
     * Called on the old state before the new state's onEnter.
     */
    void onExit();
}
