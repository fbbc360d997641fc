package com.evdedex.infra.auth.params;

import com.evdedex.infra.AuthCertificate;

/** What a connection is opened for: its id, the remote key (the app id) and the certificate. */
public class BaseConnectionInfo {

    private final String id;
    private final String remoteKey;
    private final AuthCertificate authCertificate;

    public BaseConnectionInfo(String id, String remoteKey, AuthCertificate authCertificate) {
        this.id = id;
        this.remoteKey = remoteKey;
        this.authCertificate = authCertificate;
    }

    public String getIdentifier() {
        return id;
    }

    public String getRemoteKey() {
        return remoteKey;
    }
}
