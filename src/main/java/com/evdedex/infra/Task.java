package com.evdedex.infra;

/**
 * A unit of work that reports through its own callback.
 */
public interface Task {

    /**
     * Returns nothing, because the outcome reaches the task's own callback and not the caller.
     */
    void execute();
}
