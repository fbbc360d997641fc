/*
 * Fetches an account's tag configuration and reduces it to an LptagConfig holding an auto-message
 * flag, a timeout and a retry count. A reply with a features object sets the flag from it and
 * zeroes the other two values. A reply with only a retry object sets the two retry values and
 * turns the flag off. An empty reply, bad JSON, a reply with neither object, or any request error
 * except SSLPeerUnverifiedException still reports success, with a default-constructed LptagConfig.
 * The caller's callback is used without null checks.
 */
package com.evdedex.infra.network.http.service;

import android.text.TextUtils;

import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.Task;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.model.LptagConfig;
import com.evdedex.infra.network.http.HttpHandler;
import com.evdedex.infra.network.http.request.GetRequest;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for creating an LPTAGOBJ request
 */
public class LptagRequest implements Task {

    private static final String TAG = "LptagRequest";

    private ResultCallback<LptagConfig, Exception> callback;
    private String accountId;
    private String domain;
    private List<String> pinningKeys;

    public LptagRequest(String domain, String accountId, List<String> pinningKeys, ResultCallback<LptagConfig, Exception> callback) {
        this.callback = callback;
        this.accountId = accountId;
        this.domain = domain;
        this.pinningKeys = pinningKeys;
    }

    @Override
    public void execute() {
        final String url = String.format("https://%1$s/lptag/api/account/%2$s/configuration/applications/taglets/?v=2.0&scp=mb", domain, accountId);

        GetRequest req = new GetRequest(url);
        req.setTimeout(30000);
        req.setPinningKeys(pinningKeys);
        req.setCallback(new ResultCallback<String, Exception>() {
            @Override
            public void onSuccess(String lptagObjString) {
                AppLogger.INSTANCE.debug(TAG, "onSuccess: received response: " + lptagObjString);
                // Created before parsing so every success path, the catch included, can return it.
                // Only the JSONObject constructor can throw JSONException here, because the opt*
                // calls do not throw it, so the catch returns this object untouched.
                final LptagConfig lptaConfig = new LptagConfig();
                if (!TextUtils.isEmpty(lptagObjString)) {
                    try {
                        JSONObject json = new JSONObject(lptagObjString);
                        JSONObject features = json.optJSONObject("features");
                        // With neither features nor retry present, the untouched default config is
                        // still reported as success.
                        if (features == null) {
                            JSONObject retry = json.optJSONObject("retry");
                            if (retry != null) {
                                AppLogger.INSTANCE.debug(TAG, "onSuccess: Received Retry json. Parse and return");
                                parseRetry(lptaConfig, retry);
                            }
                            callback.onSuccess(lptaConfig);

                        } else {
                            AppLogger.INSTANCE.debug(TAG, "onSuccess: Received Features json. Parse and return");
                            parseFeatures(lptaConfig, features);
                            callback.onSuccess(lptaConfig);
                        }

                    } catch (JSONException e) {
                        AppLogger.INSTANCE.warningThrowable(TAG, "Error parsing LPTag data. AutoMessage is Off. Return success", e);
                        callback.onSuccess(lptaConfig);
                    }

                } else {
                    AppLogger.INSTANCE.warning(TAG, "LPTag failed! lptagString is empty. AutoMessage is Off. Return success");
                    callback.onSuccess(lptaConfig);
                }
            }

            @Override
            public void onError(Exception error) {
                AppLogger.INSTANCE.warningThrowable(TAG, "LPTag failed! Received error. AutoMessage is Off. Return success", error);
                // OkHttp raises SSLPeerUnverifiedException when the server certificate matches
                // none of the configured pins, so a pin failure is the only error passed to the
                // caller. Timeouts and other errors yield a default config.
                if(error instanceof SSLPeerUnverifiedException){
                    callback.onFailure(error);

                }else{
                    // Return a LPTagObj instance if an error occurred
                    callback.onSuccess(new LptagConfig());
                }
            }
        });

        HttpHandler.send(req);
    }

    private void parseRetry(LptagConfig lptaConfig, JSONObject retry) {
        // Missing fields default to 0; {"timeout":5,"maxRetries":3} gives timeout 5, maxRetries 3
        // and the flag set false.
        lptaConfig.setTimeout(retry.optInt("timeout", 0));
        lptaConfig.setMaxRetries(retry.optInt("maxRetries", 0));
        lptaConfig.setAutoMessage(false);
    }

    private void parseFeatures(LptagConfig lptaConfig, JSONObject features) {
        // The key is a single literal name containing a dot, not a path. optBoolean gives false
        // when the key is missing or cannot be read as a boolean.
        lptaConfig.setAutoMessage(features.optBoolean("Messaging.Auto_Messages"));
        lptaConfig.setTimeout(0);
        lptaConfig.setMaxRetries(0);
    }
}
