package com.evdedex.messaging.network.task;

/** The consumer's profile is fetched over the socket once the session is up; this step only checks the account id. */
public class ProfileTask extends BaseTask {

    private final String accountId;

    public ProfileTask(String accountId) {
        this.accountId = accountId;
    }

    @Override
    public void execute() {
        // Only null fails; an empty account id passes.
        if (accountId == null) {
            callback.onTaskError(com.evdedex.messaging.ConnectionEvent.CSDS, com.evdedex.messaging.FailureReason.NOT_ACTIVE,
                    new IllegalStateException("No account id"));
        } else {
            callback.onTaskSuccess();
        }
    }
}
