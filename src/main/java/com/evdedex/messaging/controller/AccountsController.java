/*
 * Keeps one AmsAccount per brand id in a map and answers per-brand queries by delegating to that
 * account. When the brand has not been added, these queries return null or false. addAccount must
 * run for a brand before the other methods return anything useful, and clear empties the map.
 * updateAccount is the only path that pushes changes outward: after applying the settings it
 * re-reads them to reconfigure the shared logging client and event manager. Two methods build the
 * brand's websocket address from its settings.
 */
package com.evdedex.messaging.controller;

import android.net.Uri;
import android.text.TextUtils;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.auth.AuthenticationParams;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.messaging.controller.config.AccountConfig;
import com.evdedex.messaging.model.AmsAccount;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controller for the different brands Accounts
 */
public class AccountsController {

    /**
     * Keyed by brand id. Each brand holds at most one account, since addAccount never replaces an
     * existing entry.
     */
    private Map<String, AmsAccount> accounts = new HashMap<>();
    private ClientProperties clientProperties;

    public AccountsController(ClientProperties clientProperties) {
        this.clientProperties = clientProperties;
    }

    /**
     * Adding the same brand twice keeps the first account and its settings, and nothing is logged
     * the second time.
     */
    public void addAccount(String brandId) {
        if (getAccount(brandId) == null) {
            AppLogger.instance.info("AccountsController", "Adding new account: " + brandId);
            accounts.put(brandId, new AmsAccount(brandId));
        }
    }

    public String getAppId(String brandId) {
        AmsAccount acc = getAccount(brandId);
        if(acc==null)return null;
        return acc.getAppId();
    }

    public List<String> getAccountList(String brandId) {
        AmsAccount acc = getAccount(brandId);
        if(acc==null)return null;
        return acc.getAccountList();
    }

    public AuthenticationParams getAuthParams(String brandId) {
        AmsAccount acc = getAccount(brandId);
        if(acc==null)return null;
        return acc.getAuthParams();
    }

    public void setAuthParams(String brandId, AuthenticationParams authParams) {
        AmsAccount acc = getAccount(brandId);
        if(acc==null)return;
        acc.setAuthParams(authParams);
    }

    /**
     * Returns what updateSettings reported. The logging client and event manager are reconfigured
     * even when it returns false, as long as the brand exists.
     */
    public boolean updateAccount(String brandId, HashMap<String, String> map) {
        AmsAccount acc = getAccount(brandId);
        if(acc==null)return false;
        boolean isUpdate = acc.updateSettings(map);
        notifyAccountUpdated(brandId);
        return isUpdate;
    }

    /**
     * Both settings are read after the update, so the reconfiguration uses the new values. A
     * missing setting is passed on as null.
     */
    private void notifyAccountUpdated(String brandId) {
        String loggosUrl = getAccountSetting(brandId, "loggos");
        List<String> relatedAccountIds = getAccountList(brandId);
        InfraCore.instance.getLoggosClient().init(loggosUrl, brandId, relatedAccountIds);

        InfraCore.instance.getEventManager().setDomain(getAccountSetting(brandId, "eventManager"));
    }

    public boolean isEnabled(String brandId) {
        AmsAccount acc = getAccount(brandId);
        if(acc==null)return false;
        return acc.isEnabled();
    }


    public String getAccountSetting(String brandId, String name) {
        AmsAccount acc = getAccount(brandId);
        if(acc==null)return null;
        return acc.getSetting(name);
    }

    public AccountConfig getAccountConfig(String brandId) {
        AmsAccount acc = getAccount(brandId);
        if(acc==null)return null;
        return acc.getConfig();
    }

    public boolean isAccountReady(String brandId) {
        AmsAccount acc = getAccount(brandId);
        if(acc==null)return false;
        return acc.isReady();
    }

    /**
     * Returns null unless both the ent setting and the app id are non-empty. Only ent (as the
     * host) and the brand id (as a path segment) appear in the address. Unlike
     * buildAsyncMessagingUrl, this method appends a v=3 query parameter.
     */
    public String getAsyncMessagingUri(String brandId) {
        AmsAccount acc = getAccount(brandId);
        if(acc==null)return null;
        String ent = acc.getSetting("asyncMessagingEnt");
        String appId = acc.getAppId();
        if (TextUtils.isEmpty(ent) || TextUtils.isEmpty(appId)) {
            return null;
        }

        Uri uri = Uri.parse(String.format("wss://%1$s/ws_api/account/%2$s/messaging/consumer", ent, brandId));
        return uri.buildUpon().appendQueryParameter("v", String.valueOf(3)).build().toString();
    }

    /** The headers ("Name: value") that the account's history requests add; none are configured. */
    public List<String> getHeaders(String brandId) {
        return Collections.emptyList();
    }

    public String getTokenizer(String brandId) {
        AmsAccount acc = getAccount(brandId);
        if(acc==null)return null;
        return acc.getSetting("tokenizer");
    }

    /**
     * Builds the same address as getAsyncMessagingUri, with the same null cases, but without the
     * version query parameter.
     */
    public String buildAsyncMessagingUrl(String brandId) {
        AmsAccount acc = getAccount(brandId);
        if(acc==null)return null;
        String ent = acc.getSetting("asyncMessagingEnt");
        String appId = acc.getAppId();
        if (TextUtils.isEmpty(ent) || TextUtils.isEmpty(appId)) {
            return null;
        }
        return String.format("wss://%1$s/ws_api/account/%2$s/messaging/consumer", ent, brandId);
    }

    /** The key that the brand's socket requests go out on: its socket is kept under the brand id. */
    public String getAccountKey(String brandId) {
        return brandId;
    }

    public AmsAccount getAccount(String brandId) {
        return accounts.get(brandId);
    }

    public void clear() {
        accounts.clear();
    }

    public ClientProperties getClientProperties() {
        return this.clientProperties;
    }

    public boolean isAccountFlagSet(String brandId) {
        AmsAccount acc = getAccount(brandId);
        if(acc == null) return false;
        return acc.isFlagSet();
    }
}
