/*
 * Requests the account's service base-URI list over HTTPS and hands the listener a map from
 * service name to URI. execute builds the URL from domain and account id, then sends a GET through
 * HttpHandler. The callback either parses the "baseURIs" array or reports CSDS_ERROR.
 */
package com.evdedex.monitoring.requests;

import android.text.TextUtils;

import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.http.HttpHandler;
import com.evdedex.infra.network.http.request.GetRequest;
import com.evdedex.monitoring.MonitoringTask;
import com.evdedex.monitoring.sdk.callbacks.CsdsListener;
import com.evdedex.monitoring.sdk.callbacks.EngagementError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class fetches the CSDS base servers list, parses them and notifies the listener of the result
 */
public class CsdsBaseUriFetcher implements MonitoringTask {

    private static final String TAG = "CsdsBaseUriFetcher";

    private String domain;
    private String accountId;
    private CsdsListener listener;

    public CsdsBaseUriFetcher(String domain, String accountId, CsdsListener listener) {
        this.listener = listener;
        this.accountId = accountId;
        this.domain = domain;
    }

    @Override
    public void execute() {
        // domain fills the host and accountId fills the path segment after account/; the version
        // query is fixed.
        final String url = String.format("https://%1$s/csdr/account/%2$s/service/baseURI.json?version=1.0", domain, accountId);

        final GetRequest request = new GetRequest(url);
        request.setTimeout(30000);
        request.setCallback(new ResultCallback<String, Exception>() {
            @Override
            public void onSuccess(String csdsString) {
                // Each path through this callback makes one listener call. An empty body, a
                // missing or empty baseURIs array, or malformed JSON each end in onError with
                // CSDS_ERROR.
                if (TextUtils.isEmpty(csdsString)) {
                    listener.onError(EngagementError.CSDS_ERROR, new Exception("CSDS response: csdsString is empty"));
                } else {
                    try {
                        final JSONObject jsonObject = new JSONObject(csdsString);
                        final JSONArray baseUris = jsonObject.optJSONArray("baseURIs");
                        if (baseUris == null || baseUris.length() == 0) {
                            listener.onError(EngagementError.CSDS_ERROR, new Exception("CSDS response: Brand not found. url = " + url));
                        } else {
                            final HashMap<String, String> servers = parseBaseUris(baseUris);
                            listener.onSuccess(servers);
                        }
                    } catch (JSONException e) {
                        listener.onError(EngagementError.CSDS_ERROR, e);
                    }
                }
            }

            @Override
            public void onError(Exception exp) {
                // Only the message of the transport exception is kept, wrapped in a new Exception
                // together with the URL.
                listener.onError(EngagementError.CSDS_ERROR, new Exception("CSDS failed! url = " + url + ". error: " + exp.getMessage()));
            }
        });
        HttpHandler.execute(request);
    }

    /**
     * Each element's "service" value becomes a key, so a repeated service name overwrites the
     * earlier entry. A missing field becomes an empty string through optString.
     */
    private HashMap<String, String> parseBaseUris(JSONArray baseUris) throws JSONException {
        final HashMap<String, String> servers = new HashMap<>(baseUris.length());
        for (int i = 0; i < baseUris.length(); i++) {
            final JSONObject serverObj = baseUris.optJSONObject(i);
            final String serviceName = serverObj.optString("service");
            final String baseUri = serverObj.optString("baseURI");
            AppLogger.INSTANCE.debug(TAG, "serviceName: " + serviceName + " : " + baseUri);

            servers.put(serviceName, baseUri);
        }
        return servers;
    }
}
