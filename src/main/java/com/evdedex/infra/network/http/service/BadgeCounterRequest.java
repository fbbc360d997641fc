/*
 * Fetches a badge count string from the given URL with a GET carrying a bearer token, a 30-second
 * timeout and the supplied pinning keys. A non-empty response string is passed to the caller's
 * callback, and an empty or null one is reported as a failure. Errors reported to onError are
 * forwarded unchanged, and are logged with an error code unless their message contains a
 * particular 404 status pattern. A null error is replaced by a generic exception, so this path
 * never hands the caller a null. Every use of the caller's callback is null-checked.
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

public class BadgeCounterRequest implements Task {

    private static final String TAG = "BadgeCounterRequest";

    private ResultCallback<String, Exception> callback;
    private String pusherUrl;
    private String authToken;
    private List<String> pinningKeys;

    public BadgeCounterRequest(String pusherUrl, String authToken, List<String> pinningKeys, ResultCallback<String, Exception> callback) {
        this.pusherUrl = pusherUrl;
        this.authToken = authToken;
        this.callback = callback;
        this.pinningKeys = pinningKeys;
    }

    @Override
    public void execute() {
        GetRequest req = new GetRequest(pusherUrl);
        // 30000 ms, the same value as HttpRequest's default.
        req.setTimeout(30000);
        req.addHeader("authorization", "bearer " + authToken);
        req.setPinningKeys(pinningKeys);
        AppLogger.INSTANCE.info(TAG, "Pusher url " + pusherUrl);

        req.setCallback(new ResultCallback<String, Exception>() {
            @Override
            public void onSuccess(String responseData) {
                // TextUtils.isEmpty treats both null and "" as empty.
                if (!TextUtils.isEmpty(responseData)) {
                    AppLogger.INSTANCE.info(TAG, "onSuccess " + AppLogger.INSTANCE.mask(responseData));
                    if (callback != null) {
                        callback.onSuccess(responseData);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(new Exception("Error: empty response from the server"));
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                if (error != null) {
                    if (shouldLogError(error.getMessage())) {
                        AppLogger.INSTANCE.errorThrowable(TAG, ErrorCodes.ERR_0000004B, "onError ", error);
                    }
                    if (callback != null) {
                        callback.onFailure(error);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(new Exception("Error: request failed"));
                    }
                }
            }
        });
        HttpHandler.send(req);
    }

    /**
     * A null message is always logged. A message containing the literal text
     * "statusCode":404,"internalCode":23 skips only the log line, and the failure still reaches
     * the caller; the match is exact, so different spacing in the JSON would not match.
     */
    private boolean shouldLogError(String response) {
        return response == null || !response.contains("\"statusCode\":404,\"internalCode\":23");
    }
}
