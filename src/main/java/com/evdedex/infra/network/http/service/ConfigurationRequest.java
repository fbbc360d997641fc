/*
 * Downloads the Android configuration JSON from a fixed HTTPS path on the given domain and returns
 * it unparsed as a string. The GET uses a 30-second timeout and the caller's pinning keys. An
 * empty or null reply is logged with an error code and reported as a failure, and request errors
 * are passed through unchanged.
 */
package com.evdedex.infra.network.http.service;

import android.text.TextUtils;

import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.Task;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.http.HttpHandler;
import com.evdedex.infra.network.http.request.GetRequest;

import java.util.List;

public class ConfigurationRequest implements Task {

    private static final String TAG = "ConfigurationRequest";

    private ResultCallback<String, Exception> callback;
    private String domain;
    private List<String> pinningKeys;

    public ConfigurationRequest(String domain, List<String> pinningKeys, ResultCallback<String, Exception> callback) {
        this.domain = domain;
        this.pinningKeys = pinningKeys;
        this.callback = callback;
    }

    @Override
    public void execute() {
        final String url = String.format("https://%s/mobile/configuration/androidConfig.json", domain);

        GetRequest req = new GetRequest(url);
        req.setTimeout(30000);
        req.setPinningKeys(pinningKeys);
        req.setCallback(new ResultCallback<String, Exception>() {
            @Override
            public void onSuccess(String configurationString) {
                if (!TextUtils.isEmpty(configurationString)) {
                    AppLogger.INSTANCE.debug(TAG, "configurationRequest - onCompleted " + configurationString);
                    // The caller's callback is used here and below without a null check, so it
                    // must be supplied.
                    callback.onSuccess(configurationString);
                } else {
                    AppLogger.INSTANCE.error(TAG, ErrorCodes.ERR_0000004E, "onSuccess: configuration string is empty");
                    callback.onFailure(new Exception("Configuration string is empty"));
                }
            }

            @Override
            public void onError(Exception error) {
                AppLogger.INSTANCE.debugThrowable(TAG, "Exception: ", error);
                callback.onFailure(error);
            }
        });

        HttpHandler.send(req);
    }
}
