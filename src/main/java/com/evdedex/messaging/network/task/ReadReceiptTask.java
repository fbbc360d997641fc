package com.evdedex.messaging.network.task;

import com.evdedex.messaging.controller.AccountsController;

/** Read receipts need no setup of their own: the step succeeds once the account is known. */
public class ReadReceiptTask extends BaseTask {

    private final AccountsController accountsController;

    public ReadReceiptTask(AccountsController accountsController) {
        this.accountsController = accountsController;
    }

    @Override
    public void execute() {
        // Fails with NOT_ACTIVE when the brand has no account.
        succeedOnceAccountKnown(accountsController);
    }
}
