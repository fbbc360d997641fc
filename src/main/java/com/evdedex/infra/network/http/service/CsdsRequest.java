/*
 * Looks up an account's service base URIs: it sends a GET for the account on the given domain and
 * turns the reply's baseURIs array into a map from service name to base URI. Success is reported
 * only when that array exists and has at least one entry. An empty array, a missing array,
 * unparsable JSON and an empty reply each become a failure. Transport errors are logged with the
 * URL and forwarded. The caller's callback is used without null checks, so it must be supplied.
 */
package com.evdedex.infra.network.http.service;

import android.text.TextUtils;

import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.Task;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.http.HttpHandler;
import com.evdedex.infra.network.http.request.GetRequest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for creating a CSDS request
 */
public class CsdsRequest implements Task {

    private static final String TAG = "CSDSRequest";

    private ResultCallback<HashMap<String, String>, Exception> callback;
    private String accountId;
    private String domain;
    private List<String> pinningKeys;

    public CsdsRequest(String domain, String accountId, List<String> pinningKeys, ResultCallback<HashMap<String, String>, Exception> callback) {
        this.callback = callback;
        this.accountId = accountId;
        this.pinningKeys = pinningKeys;
        this.domain = domain;
    }

    @Override
    public void execute() {
        final String url = String.format("https://%1$s/csdr/account/%2$s/service/baseURI.json?version=1.0", domain, accountId);

        GetRequest req = new GetRequest(url);
        req.setTimeout(30000);
        req.setPinningKeys(pinningKeys);
        req.setCallback(new ResultCallback<String, Exception>() {
            @Override
            public void onSuccess(String csdsString) {
                if (!TextUtils.isEmpty(csdsString)) {
                    try {
                        JSONObject json = new JSONObject(csdsString);
                        // A reply without baseURIs (an error object) fails with a JSONException.
                        JSONArray services = json.getJSONArray("baseURIs");

                        final int length = services.length();
                        // An empty array is reported as a failure with the URL attached, so the
                        // caller can see which domain and account returned nothing.
                        if (length == 0) {
                            callback.onFailure(new Exception("CSDS response: Brand not found. url = " + url));
                        } else {
                            // Parse service map and notify
                            HashMap<String, String> serviceMap = parseServices(services);
                            callback.onSuccess(serviceMap);
                        }
                    } catch (JSONException e) {
                        callback.onFailure(e);
                    }

                } else {
                    callback.onFailure(new Exception("CSDS response: csdsString is empty"));
                }
            }

            @Override
            public void onError(Exception error) {
                AppLogger.INSTANCE.warningThrowable(TAG, "CSDS failed! url = " + url + ". error: ", error);
                callback.onFailure(error);
            }
        });

        HttpHandler.send(req);
    }

    /**
     * Each entry's "service" becomes the key and its "baseURI" the value. optString yields "" for
     * a missing field, so an entry with no name is stored under "". Duplicate names keep the last
     * value: [{"service":"a","baseURI":"x"},{"service":"a","baseURI":"y"}] gives {a=y}.
     */
    private HashMap<String, String> parseServices(JSONArray services) {
        HashMap<String, String> serviceMap = new HashMap<>(services.length());
        for (int i = 0; i < services.length(); i++) {
            JSONObject service = services.optJSONObject(i);
            String key = service.optString("service");
            String value = service.optString("baseURI");
            AppLogger.INSTANCE.debug(TAG, "serviceName: " + key + " : " + value);
            serviceMap.put(key, value);
        }
        return serviceMap;
    }
}
