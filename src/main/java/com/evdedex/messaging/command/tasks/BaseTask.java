package com.evdedex.messaging.command.tasks;

import com.evdedex.infra.Task;
import com.evdedex.messaging.task.QueryCallback;

/** One task of a session's start; it reports to its callback once. */
public abstract class BaseTask implements Task {

    /**
     * Null until setCallback is called; nothing here checks it.
     */
    protected QueryCallback callback;

    public void setCallback(QueryCallback callback) {
        this.callback = callback;
    }
}
