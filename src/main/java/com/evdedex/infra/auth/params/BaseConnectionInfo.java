package com.evdedex.infra.auth.params;

import com.evdedex.infra.AuthCertificate;

/** What a connection is opened for: its id and the remote key (the app id). */
public class BaseConnectionInfo {

    /**
     * Both values are fixed at construction, and nothing here checks them for null.
     */
    private final String id;
    private final String remoteKey;

    public BaseConnectionInfo(String id, String remoteKey, AuthCertificate authCertificate) {
        this.id = id;
        this.remoteKey = remoteKey;
    }

    public String getIdentifier() {
        return id;
    }

    public String getRemoteKey() {
        return remoteKey;
    }
}
