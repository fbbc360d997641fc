package com.evdedex.messaging.model;

import android.text.TextUtils;

import com.evdedex.infra.auth.AuthType;
import com.evdedex.infra.auth.AuthenticationParams;
import com.evdedex.infra.preferences.PreferenceManager;
import com.evdedex.messaging.controller.config.AccountConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * One brand's account: its settings (service domains), the auth params that the conversation was
 * shown with, the connector id (unauthenticated consumers) and the consumer's token.
 */
public class AmsAccount {

    private final String brandId;
    private final AccountConfig config = new AccountConfig();
    /**
     * These three are volatile so a value set on one thread is seen on others without a lock.
     */
    private volatile AuthenticationParams authParams;
    private volatile String connectorId;
    private volatile String accessToken;

    public AmsAccount(String brandId) {
        this.brandId = brandId;
    }

    /** How the consumer is identified; null before the conversation is shown. */
    public AuthType getAccountType() {
        return authParams == null ? null : authParams.getAuthType();
    }

    /** The host app's id, that ClientProperties keeps. */
    public String getAppId() {
        // Read from the app-level preferences, so every brand's account gets the same value.
        return PreferenceManager.getInstance().getStringValue("APP_ID_PREFERENCE_KEY", "appLevelPreferences", null);
    }

    /** The accounts related to this one (for the log); none but this. */
    public List<String> getAccountList() {
        // The list is immutable.
        return Collections.singletonList(brandId);
    }

    public AuthenticationParams getAuthParams() {
        return authParams;
    }

    public void setAuthParams(AuthenticationParams authParams) {
        this.authParams = authParams;
    }

    public boolean updateSettings(HashMap<String, String> settings) {
        // True only when a domain was added or changed.
        return config.update(settings);
    }

    public String getSetting(String name) {
        return config.get(name);
    }

    public AccountConfig getConfig() {
        return config;
    }

    /** Shown with auth params, so that it may connect. */
    public boolean isEnabled() {
        return authParams != null;
    }

    /** Has what the socket needs: the messaging domain and the app id. */
    public boolean isReady() {
        // Both must be non-empty; a null or empty domain or app id means not ready.
        return !TextUtils.isEmpty(getSetting("asyncMessagingEnt")) && !TextUtils.isEmpty(getAppId());
    }

    /** No flag is set on an account. */
    public boolean isFlagSet() {
        return false;
    }

    public String getConnectorId() {
        return connectorId;
    }

    public void setConnectorId(String connectorId) {
        this.connectorId = connectorId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
