package com.evdedex.messaging.network.task;

import com.evdedex.messaging.ConnectionEvent;
import com.evdedex.messaging.FailureReason;
import com.evdedex.messaging.controller.AccountsController;

/** Read receipts need no setup of their own: the step succeeds once the account is known. */
public class ReadReceiptTask extends BaseTask {

    private final AccountsController accountsController;

    public ReadReceiptTask(AccountsController accountsController) {
        this.accountsController = accountsController;
    }

    @Override
    public void execute() {
        if (accountsController.getAccount(brandId) == null) {
            callback.onTaskError(ConnectionEvent.CSDS, FailureReason.NOT_ACTIVE, new IllegalStateException("No account " + brandId));
        } else {
            callback.onTaskSuccess();
        }
    }
}
