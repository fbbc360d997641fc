package com.evdedex.messaging.network.task;

import com.evdedex.infra.Task;
import com.evdedex.messaging.ConnectionEvent;
import com.evdedex.messaging.FailureReason;
import com.evdedex.messaging.controller.AccountsController;

/** One step of connecting a brand; it reports to its callback once. */
public abstract class BaseTask implements Task {

    /**
     * brandId and callback must be set before execute; the tasks call the callback without a null
     * check.
     */
    protected String brandId;
    protected TaskCallback callback;

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    /** A step with no setup of its own succeeds once the account is known. */
    protected void succeedOnceAccountKnown(AccountsController accountsController) {
        // A brand with no account fails as a CSDS NOT_ACTIVE error.
        if (accountsController.getAccount(brandId) == null) {
            callback.onTaskError(ConnectionEvent.CSDS, FailureReason.NOT_ACTIVE, new IllegalStateException("No account " + brandId));
        } else {
            callback.onTaskSuccess();
        }
    }

    public String getName() {
        return getClass().getSimpleName();
    }
}
