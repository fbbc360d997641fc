package com.evdedex.infra;

/** The monitoring init params: the app install id that identifies an unauthenticated consumer. */
public class o_2 {

    private final String appInstallId;

    public o_2(String appInstallId) {
        this.appInstallId = appInstallId;
    }

    public String getAppInstallId() {
        return appInstallId;
    }
}
