package com.evdedex.messaging.command;

import com.evdedex.infra.Task;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.task.QueryCallback;

/** A task of the hub for a target of an account; it reports its outcome to its listener once. */
public abstract class BaseAmsTask implements Task {

    protected final MessagingComponents controller;
    protected final String targetId;
    protected final String accountId;
    protected final String brandId;
    /**
     * Stored for subclasses; this class only keeps the flag.
     */
    protected final boolean forceResend;
    /**
     * Not final and null until setCallback; subclasses report their outcome through it.
     */
    protected QueryCallback listener;

    protected BaseAmsTask(MessagingComponents controller, String targetId, String accountId, String brandId, boolean forceResend) {
        this.controller = controller;
        this.targetId = targetId;
        this.accountId = accountId;
        this.brandId = brandId;
        this.forceResend = forceResend;
    }

    public void setCallback(QueryCallback listener) {
        this.listener = listener;
    }
}
