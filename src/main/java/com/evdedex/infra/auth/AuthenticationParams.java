/*
 * Fixes the auth type when the object is constructed. The key, JWT and redirect URI are set later
 * through setters, and pinning keys accumulate with addPinningKey.
 */
package com.evdedex.infra.auth;

import java.util.ArrayList;
import java.util.List;

/**
 * How an account authenticates: its type, the host app's key, JWT and redirect URI, and the
 * certificate pinning keys for its servers.
 */
public class AuthenticationParams {

    /**
     * The auth type cannot change after construction.
     */
    private final AuthType authType;
    /**
     * These three stay null until their setter is called.
     */
    private String authKey;
    private String hostAppJwt;
    private String hostAppRedirectUri;
    /**
     * The list starts empty, and duplicate keys are kept in insertion order.
     */
    private final List<String> pinningKeys = new ArrayList<>();

    public AuthenticationParams(AuthType authType) {
        this.authType = authType;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getHostAppJwt() {
        return hostAppJwt;
    }

    public void setHostAppJwt(String hostAppJwt) {
        this.hostAppJwt = hostAppJwt;
    }

    public String getHostAppRedirectUri() {
        return hostAppRedirectUri;
    }

    public void setHostAppRedirectUri(String hostAppRedirectUri) {
        this.hostAppRedirectUri = hostAppRedirectUri;
    }

    public List<String> getPinningKeys() {
        // This returns the live list, so changes made through it alter this object.
        return pinningKeys;
    }

    public void addPinningKey(String pinningKey) {
        pinningKeys.add(pinningKey);
    }
}
