/*
 * Reads the brand's LPTag configuration from the domain in the lptag_domain string resource, using
 * the brand's pinning keys when it has auth params. On success it stores only the auto-messages
 * flag in the brand's connection params cache before reporting success. A failure is reported with
 * the CSDS event and reason SERVER, the same pair MessageTask uses.
 */
package com.evdedex.messaging.network.task;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.auth.AuthenticationParams;
import com.evdedex.infra.model.LptagConfig;
import com.evdedex.infra.network.http.service.LptagRequest;
import com.evdedex.messaging.ConnectionEvent;
import com.evdedex.messaging.FailureReason;
import com.evdedex.messaging.controller.AccountsController;
import com.evdedex.messaging.session.ConnectionParamsCache;
import com.evdedex.resources.ResourceIds;

/** Gets the account's LPTag configuration: whether auto messages are on. */
public class PresenceTask extends BaseTask {

    private final AccountsController accountsController;

    public PresenceTask(AccountsController accountsController) {
        this.accountsController = accountsController;
    }

    @Override
    public void execute() {
        // Null auth params mean the request is sent without pinning keys.
        AuthenticationParams params = accountsController.getAuthParams(brandId);
        String domain = InfraCore.instance.getApplicationContext().getString(ResourceIds.StringIds.lptag_domain);
        new LptagRequest(domain, brandId, params == null ? null : params.getPinningKeys(), new ResultCallback<LptagConfig, Exception>() {
            @Override
            public void onSuccess(LptagConfig config) {
                // The flag is stored before onTaskSuccess so the step ends only once it is kept.
                new ConnectionParamsCache(brandId).setAutoMessagesEnabled(config.isAutoMessage());
                callback.onTaskSuccess();
            }

            @Override
            public void onError(Exception error) {
                callback.onTaskError(ConnectionEvent.CSDS, FailureReason.SERVER, error);
            }
        }).execute();
    }
}
