package com.evdedex.infra;

/** The monitoring init params: the app install id that identifies an unauthenticated consumer. */
public class MonitoringInitParams {

    /**
     * The id that stands for the consumer when no authentication is used.
     */
    private final String appInstallId;

    public MonitoringInitParams(String appInstallId) {
        this.appInstallId = appInstallId;
    }

    public String getAppInstallId() {
        return appInstallId;
    }
}
