/*
 * Resolves the service domains of the account given at construction, not the inherited brandId. It
 * sends a CsdsRequest to the URL in the csds_url string resource, with the account's pinning keys
 * when it has auth params. On success it writes the domain map to the account and to the domains
 * cache, then reports success. Any failure is reported as a CSDS event with reason SERVER.
 */
package com.evdedex.messaging.network.task;

import android.content.Context;

import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.auth.AuthenticationParams;
import com.evdedex.infra.network.http.service.CsdsRequest;
import com.evdedex.messaging.ConnectionEvent;
import com.evdedex.messaging.FailureReason;
import com.evdedex.messaging.controller.AccountsController;
import com.evdedex.messaging.session.ConnectionParamsCache;
import com.evdedex.resources.ResourceIds;

import java.util.HashMap;

/** Gets the account's service domains from CSDS into its settings and the domains cache. */
public class MessageTask extends BaseTask {

    private final Context context;
    private final AccountsController accountsController;
    private final String accountId;

    public MessageTask(Context context, AccountsController accountsController, String accountId) {
        this.context = context;
        this.accountsController = accountsController;
        this.accountId = accountId;
    }

    @Override
    public void execute() {
        // Auth params may be null, in which case the request carries no pinning keys.
        AuthenticationParams params = accountsController.getAuthParams(accountId);
        new CsdsRequest(context.getString(ResourceIds.StringIds.csds_url), accountId, params == null ? null : params.getPinningKeys(),
                new ResultCallback<HashMap<String, String>, Exception>() {
                    @Override
                    public void onSuccess(HashMap<String, String> domains) {
                        // Both stores are written before success is reported, so any step run
                        // after this one finds the domains stored.
                        accountsController.updateAccount(accountId, domains);
                        new ConnectionParamsCache(accountId).updateCsdsDomains(domains);
                        callback.onTaskSuccess();
                    }

                    @Override
                    public void onError(Exception error) {
                        callback.onTaskError(ConnectionEvent.CSDS, FailureReason.SERVER, error);
                    }
                }).execute();
    }
}
