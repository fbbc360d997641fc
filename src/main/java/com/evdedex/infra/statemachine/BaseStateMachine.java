package com.evdedex.infra.statemachine;

import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.statemachine.interfaces.State;
import com.evdedex.infra.statemachine.interfaces.StateMachine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands each posted event to the current state, one at a time and in order, on the machine's own
 * thread. States change the state with changeState while they handle an event.
 */
public class BaseStateMachine<S extends State> implements StateMachine<S> {

    private final String tag;
    private final ExecutorService executor;
    /**
     * Volatile so getState from other threads sees the latest change.
     */
    private volatile S state;

    public BaseStateMachine(String tag, S initialState) {
        this.tag = tag;
        // One daemon thread runs events in posting order and won't keep the process alive.
        this.executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, tag);
            thread.setDaemon(true);
            return thread;
        });
        this.state = initialState;
    }

    @Override
    public void postEvent(Event event) {
        executor.execute(() -> {
            // The state is read when the event runs, not when it was posted.
            AppLogger.INSTANCE.debug(tag, "Event " + event + " in state " + state);
            event.accept(state);
        });
    }

    /**
     * Runs on the caller's thread. Call it from a state handling an event, so it stays on the
     * machine thread.
     */
    public void changeState(S next) {
        AppLogger.INSTANCE.debug(tag, "State " + state + " -> " + next);
        // The old state exits before the new one is set and entered.
        state.onExit();
        state = next;
        next.onEnter();
    }

    public S getState() {
        return state;
    }
}
