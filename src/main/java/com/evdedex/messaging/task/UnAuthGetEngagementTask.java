/*
 * Makes sure an unauthenticated brand has a connector id before its connection proceeds, and
 * reports through the task callback. Brands with any other auth type succeed at once. Otherwise
 * monitoring must be initialised, and the connector id is taken from the cached monitoring params,
 * kept from the account, or fetched through an engagement request. Every success ends in
 * onTaskSuccess, and every failure ends in onTaskError with the IDP event and reason.
 */
package com.evdedex.messaging.task;

import android.text.TextUtils;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.auth.AuthType;
import com.evdedex.infra.auth.AuthenticationParams;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.messaging.ConnectionEvent;
import com.evdedex.messaging.FailureReason;
import com.evdedex.messaging.controller.AccountsController;
import com.evdedex.monitoring.Monitoring;
import com.evdedex.monitoring.engagement.EngagementDetails;
import com.evdedex.monitoring.model.LPMonitoringIdentity;
import com.evdedex.monitoring.sdk.MonitoringParams;
import com.evdedex.monitoring.sdk.callbacks.EngagementCallback;
import com.evdedex.monitoring.sdk.callbacks.EngagementError;
import com.evdedex.monitoring.requests.response.EngagementResponse;

import java.util.Collections;

public class UnAuthGetEngagementTask extends BaseConnectionTask {

    private AccountsController accountsController;

    public UnAuthGetEngagementTask(AccountsController accountsController) {
        this.accountsController = accountsController;
    }

    @Override
    public void execute() {
        // Assumes the brand's account was already added; getAuthParams returns null for an unknown
        // brand and the next line would throw.
        AuthenticationParams authParams = accountsController.getAuthParams(brandId);
        AppLogger.instance.debug("UnAuthGetEngagementTask", "Running GetEngagement task, relevant only if auth type is UnAuth. current type: " + authParams.getAuthType());
        // Only UN_AUTH goes on. Every other type counts as success, with no monitoring call.
        if(!(authParams.getAuthType() == AuthType.UN_AUTH)) {
            this.callback.onTaskSuccess();
            return;
        }

        if(!Monitoring.getInstance().isInitialized()) {
            Exception e = new Exception(this.brandId + ": UnAuth flow, monitoring isn't initialized. Are you missing 'app install id' in EvdeDex.init? ");
            AppLogger.instance.error("UnAuthGetEngagementTask", ErrorCodes.ERR_000000D8, "MonitoringFactory is not initialized.", e);
            this.callback.onTaskError(ConnectionEvent.IDP, FailureReason.IDP, e);
            return;
        }

        // Has a side effect: a connector id found in the monitoring params is copied onto the
        // account before this returns false.
        if(!shouldFetchConnectorId()){
            AppLogger.instance.debug("UnAuthGetEngagementTask", "Type is UnAuth and we already have connector id");
            this.callback.onTaskSuccess();
            return;
        }

        // The request carries one default identity and null as the third argument. The connector
        // id of the first engagement in the response is stored on the account.
        Monitoring.getInstance().getEngagement(InfraCore.instance.getApplicationContext(), Collections.singletonList(new LPMonitoringIdentity()), null, new EngagementCallback() {
            @Override
            public void onSuccess(EngagementResponse response) {
                try {
                    // A null response or list, or an empty list, is turned into a task error.
                    EngagementDetails engagementContext = response.getEngagementDetailsList().get(0);
                    String connectorId = engagementContext.getConnectorId();
                    // A NullPointerException from this chain, including one from a missing
                    // account, is caught below and reported as a task error.
                    accountsController.getAccount(brandId).setConnectorId(connectorId);
                    callback.onTaskSuccess();
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                    callback.onTaskError(ConnectionEvent.IDP, FailureReason.IDP, e);
                }
            }

            @Override
            public void onError(EngagementError failure, Exception exception) {
                callback.onTaskError(ConnectionEvent.IDP, FailureReason.IDP, exception);
            }
        });

    }


    /**
     * Returns true when no connector id is known yet. A connector id found in the
     * monitoring params is stored on the account instead.
     */
    private boolean shouldFetchConnectorId(){
        // A connector id in the cached params wins over the account's value. With no cached id, an
        // empty or null account value means a fetch is needed.
        String connectorId = null;
        MonitoringParams params =  Monitoring.getInstance().getParamsCache().getParams();
        if(params !=null){
            connectorId = params.getConnectorId();
        }
        if(connectorId == null) {
            return TextUtils.isEmpty(accountsController.getAccount(brandId).getConnectorId());
        }else{
            accountsController.getAccount(brandId).setConnectorId(connectorId);
            return false;
        }
    }

    @Override
    public String getName() {
        return "UnAuthGetEngagementTask";
    }
}
