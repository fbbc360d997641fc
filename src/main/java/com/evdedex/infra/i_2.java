package com.evdedex.infra;

import com.evdedex.infra.callbacks.InitCallback;

/** What the SDK is initialised with: the account (brand) id, the host app's id, the monitoring params and the callback. */
public class i_2 {

    private final String accountId;
    private final String appId;
    private final o_2 monitoringInitParams;
    private final InitCallback initCallback;

    public i_2(String accountId, String appId, o_2 monitoringInitParams, InitCallback initCallback) {
        this.accountId = accountId;
        this.appId = appId;
        this.monitoringInitParams = monitoringInitParams;
        this.initCallback = initCallback;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAppId() {
        return appId;
    }

    public o_2 getMonitoringInitParams() {
        return monitoringInitParams;
    }

    public InitCallback getInitCallback() {
        return initCallback;
    }
}
