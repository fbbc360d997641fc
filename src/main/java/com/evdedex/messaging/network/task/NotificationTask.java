package com.evdedex.messaging.network.task;

import com.evdedex.messaging.controller.AccountsController;

/** Push notifications need no setup of their own: the step succeeds once the account is known. */
public class NotificationTask extends BaseTask {

    private final AccountsController accountsController;

    public NotificationTask(AccountsController accountsController) {
        this.accountsController = accountsController;
    }

    @Override
    public void execute() {
        // Fails with NOT_ACTIVE when the brand has no account.
        succeedOnceAccountKnown(accountsController);
    }
}
