/*
 * Asks the message-history file-sharing API for the download URL of a file shared in a
 * conversation. execute builds the request from the msgHist domain setting and adds the account's
 * bearer token and headers. The callback turns the urlForDownload field of the JSON reply into a
 * Uri for the caller. Empty replies, malformed JSON and request failures go to onError.
 */
package com.evdedex.messaging.timeout.request;

import android.net.Uri;
import android.text.TextUtils;

import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.Task;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.http.HttpHandler;
import com.evdedex.infra.network.http.request.GetRequest;
import com.evdedex.messaging.MessagingComponents;

import org.json.JSONException;
import org.json.JSONObject;

public class IncaGetFileUrlRequest implements Task {

    private final String fileId;
    private final ResultCallback<Uri, Exception> callback;
    private final MessagingComponents controller;
    private final String accountId;

    private final String conversationId;

    public IncaGetFileUrlRequest(MessagingComponents controller, String accountId, String conversationId, String fileId, ResultCallback<Uri, Exception> callback) {
        this.controller = controller;
        this.accountId = accountId;
        this.conversationId = conversationId;
        this.fileId = fileId;
        this.callback = callback;
    }

    @Override
    public void execute() {

        String domain = controller.accountsController.getAccountSetting(accountId, "msgHist");
        // Get INCA messages
        String url = String.format("https://%s/messaging_history/api/account/%s/conversations/consumer/file-sharing?conversationId=%s&fileId=%s", domain, accountId, conversationId, fileId);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("source", "SDK_Android_History");
        String requestUrl = builder.build().toString();
        AppLogger.INSTANCE.debug("IncaGetFileUrlRequest", "Getting inca messages url " + requestUrl);
        GetRequest request = new GetRequest(requestUrl);
        // The account must be present in the accounts controller, because its access token is read
        // here without a check.
        request.addHeader("Authorization", "Bearer " + controller.accountsController.getAccount(accountId).getAccessToken());
        request.setHeaders(controller.accountsController.getHeaders(accountId));
        request.setTimeout(30000);

        request.setCallback(new ResultCallback<String, Exception>() {

            @Override
            public void onSuccess(String result) {

                AppLogger.INSTANCE.debug("IncaGetFileUrlRequest", "onSuccess with INCA file response details " + result);

                // An empty response is an error.
                if (TextUtils.isEmpty(result)) {
                    callback.onError(new Exception("Empty response"));
                    return;
                }

                try {
                    JSONObject root = new JSONObject(result);
                    // optString does not throw when the field is missing, so a reply without
                    // urlForDownload still goes to onSuccess rather than onError.
                    String uri = root.optString("urlForDownload");
                    callback.onSuccess(Uri.parse(uri));
                } catch (JSONException e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Exception error) {
                AppLogger.INSTANCE.errorThrowable("IncaGetFileUrlRequest", ErrorCodes.ERR_000000CF, "Exception", error);
                // send callback
                callback.onError(error);
            }
        });

        HttpHandler.execute(request);

    }
}
