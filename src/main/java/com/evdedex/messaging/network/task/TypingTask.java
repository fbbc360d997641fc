package com.evdedex.messaging.network.task;

import com.evdedex.messaging.controller.AccountsController;

/** Typing indicators need no setup of their own: the step succeeds once the account is known. */
public class TypingTask extends BaseTask {

    private final AccountsController accountsController;

    public TypingTask(AccountsController accountsController) {
        this.accountsController = accountsController;
    }

    @Override
    public void execute() {
        // No setup of its own; success or waiting comes from the shared account check.
        succeedOnceAccountKnown(accountsController);
    }
}
