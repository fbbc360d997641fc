package com.evdedex.infra;

import com.evdedex.infra.callbacks.InitCallback;

/** What the SDK is initialised with: the account (brand) id, the host app's id, the monitoring params and the callback. */
public class InitProperties {

    private final String accountId;
    private final String appId;
    private final MonitoringInitParams monitoringInitParams;
    private final InitCallback initCallback;

    /**
     * No argument is checked, so any may be null. All fields are final, and there are only
     * getters, so the values never change after construction.
     */
    public InitProperties(String accountId, String appId, MonitoringInitParams monitoringInitParams, InitCallback initCallback) {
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

    public MonitoringInitParams getMonitoringInitParams() {
        return monitoringInitParams;
    }

    public InitCallback getInitCallback() {
        return initCallback;
    }
}
