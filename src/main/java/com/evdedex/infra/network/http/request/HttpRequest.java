package com.evdedex.infra.network.http.request;

import android.util.Pair;

import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.http.body.HttpRequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * This {@link HttpRequest} class represents an HTTP call
 * it's used with {@link com.evdedex.infra.network.http.HttpHandler} that performs the call
 */
public abstract class HttpRequest {
    private static final String TAG = "HttpRequest";
    private final static String HEADER_USER_AGENT_KEY = "User-Agent";
    // The timeout of the request
    private int timeout = 30000;

    public enum Method {
        GET,
        HEAD,
        POST,
        PUT
    }

    // the url to perform the request with (can be with http or https)
    private String url;

    // the certificate pining keys
    private List<String> pinningKeys;

    // method to use for the http request
    private Method method;

    // Optional headers
    private List<Pair<String, String>> headers;

    protected ResultCallback callback;

    protected HttpRequestBody body;

    /**
     * User-Agent is always at index 0. addHeader relies on that slot to overwrite it rather than
     * add a second one.
     */
    public HttpRequest(String url, Method method) {
        this.url = url;
        this.method = method;

        headers = new ArrayList<>();
        headers.add(Pair.create(HEADER_USER_AGENT_KEY, "ANDROID"));
    }

    /**
     * Callback of the http handler when a response was received
     */
    public void onResponse(Response response) {
        // Runs on an OkHttp thread. A null response or a non-2xx status goes to onFailure. Reading
        // a body can throw IOException, and that also ends in onFailure.
        try {
            if (isSuccessful(response)) {
                AppLogger.INSTANCE.info(TAG, "onSuccess! " + response.code());
                if (this.callback != null) {
                    handleResponse(response);
                }
            } else {
                AppLogger.INSTANCE.info(TAG, "onResponseFailure " + response);
                if (this.callback != null) {
                    // The message holds the status code and the whole error body, for example "On
                    // Response Error :  response code: 404 body: {...}".
                    onFailure(new Exception("On Response Error : " + (response == null ? "no Response" : " response code: " + response.code() + " body: " + response.body().string())));
                }
            }
        } catch (IOException e) {
            onFailure(e);
        }
    }

    /**
     * True only for a non-null response with a status from 200 to 299.
     */
    private boolean isSuccessful(Response response) {
        return response != null && response.isSuccessful();
    }

    /**
     * Callback of the http handler when an error occurred in the http request
     */
    public void onFailure(Exception e) {
        // e may be null. The callback still receives it as given.
        if (e != null) {
            AppLogger.INSTANCE.warningThrowable(TAG, " Error while sending http request : " + "Error msg: " + e.getMessage(), e);
        } else {
            AppLogger.INSTANCE.warning(TAG, " Error while sending http request; no exception given");
        }
        if (callback != null) {
            callback.onFailure(e);
        }
    }

    /**
     * Passes the string returned by the server to the callback
     * for stream requests this method will be overridden
     */
    protected void handleResponse(Response response) throws IOException {
        // Reads the whole body into memory. A body's string() can be read only once per response.
        String responseString = response == null ? "" : response.body().string();
        callback.onSuccess(responseString);
    }

    /**
     * The key match is case-sensitive. "User-Agent" replaces the default, but "user-agent" is
     * appended as a second header.
     */
    public void addHeader(String name, String value) {
        if (name.equals(HEADER_USER_AGENT_KEY)) {
            // Prevent from adding two HEADER_USER_AGENTS
            headers.set(0, Pair.create(HEADER_USER_AGENT_KEY, value));
        } else {
            headers.add(Pair.create(name, value));
        }
    }

    /**
     * Adds headers given as "Name: value" lines.
     */
    public void setHeaders(List<String> headers) {
        if (headers != null) {
            for (String header : headers) {
                int colon = header.indexOf(':');
                addHeader(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
        }
    }

    public List<Pair<String, String>> getHeaders() {
        return headers;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public abstract HttpRequestBody getBody();

    public abstract void setBody(HttpRequestBody body);

    public Method getMethod() {
        return method;
    }

    public List<String> getPinningKeys() {
        return pinningKeys;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setPinningKeys(List<String> pinningKeys) {
        this.pinningKeys = pinningKeys;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }
}
