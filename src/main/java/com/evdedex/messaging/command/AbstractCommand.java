/*
 * Base for commands tied to a session: stores the session, dialog, conversation and brand ids once
 * at construction, and holds an optional query callback that subclasses report through.
 */
package com.evdedex.messaging.command;

import com.evdedex.infra.Task;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.task.QueryCallback;

public abstract class AbstractCommand implements Task {
    protected final MessagingComponents session;
    protected final String dialogId;
    protected final String conversationId;
    protected final String brandId;
    protected boolean isFinal;
    /** The session, the conversation's main dialog (its id is the conversation's) and isFinal, under their other names. */
    protected final MessagingComponents controller;
    protected final String mainDialogId;
    /**
     * Copied from isFinal at construction; isFinal is not final, so later changes to it leave this
     * value as it was.
     */
    protected final boolean shouldNotifyUI;
    /**
     * Null until setCallback runs, so a subclass that reports through it must have one set first.
     */
    protected QueryCallback callback = null;


    public AbstractCommand(MessagingComponents session, String dialogId, String conversationId, String brandId, boolean isFinal) {
        this.session = session;
        this.dialogId = dialogId;
        this.conversationId = conversationId;
        this.brandId = brandId;
        this.isFinal = isFinal;
        this.controller = session;
        this.mainDialogId = conversationId;
        this.shouldNotifyUI = isFinal;
    }

    public void setCallback(QueryCallback callback) {
        this.callback = callback;
    }
}
