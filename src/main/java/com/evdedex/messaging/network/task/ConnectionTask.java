/*
 * Authorizes the consumer for one brand and stores the result. execute builds a POST to the
 * brand's "idp" account setting, with a JSON body of the device id and the account's connector id,
 * and hands the request to HttpHandler. Its callback parses the reply and passes the consumer id
 * and token to onConsumer, which stores them and then reports success. The brandId and callback
 * this uses are inherited. A body that cannot be built, a failed request or a reply without both
 * fields all end in the same IDP error.
 */
package com.evdedex.messaging.network.task;

import android.content.Context;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.managers.ConsumerManager;
import com.evdedex.infra.model.Consumer;
import com.evdedex.infra.network.http.HttpHandler;
import com.evdedex.infra.network.http.body.JsonObjectBody;
import com.evdedex.infra.network.http.request.PostRequest;
import com.evdedex.infra.preferences.AuthPreferences;
import com.evdedex.messaging.ConnectionEvent;
import com.evdedex.messaging.FailureReason;
import com.evdedex.messaging.controller.AccountsController;
import com.evdedex.messaging.model.AmsAccount;
import com.evdedex.messaging.model.UserDao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the consumer's token and id from the IDP, for this device (and, unauthenticated, the
 * connector id that the engagement gave), and keeps them: the token on the account and in
 * AuthPreferences as the Consumer, the consumer id in the users.
 */
public class ConnectionTask extends BaseTask {

    private final AccountsController accountsController;
    private final UserDao users;
    private final String deviceId;

    public ConnectionTask(AccountsController accountsController, UserDao users, String deviceId) {
        this.accountsController = accountsController;
        this.users = users;
        this.deviceId = deviceId;
    }

    @Override
    public void execute() {
        AmsAccount account = accountsController.getAccount(brandId);
        String url = String.format("https://%s/api/account/%s/consumer/authorize", accountsController.getAccountSetting(brandId, "idp"), brandId);
        PostRequest request = new PostRequest(url);
        try {
            // The org.json put drops a key whose value is null, so an account with no connector id
            // sends only deviceId.
            request.setBody(new JsonObjectBody(new JSONObject().put("deviceId", deviceId).put("connectorId", account.getConnectorId())));
        } catch (JSONException e) {
            // Returning here means no request is sent once the error is reported.
            callback.onTaskError(ConnectionEvent.IDP, FailureReason.IDP, e);
            return;
        }
        request.setTimeout(30000);
        // With no auth params, the request is sent without pinning keys.
        request.setPinningKeys(account.getAuthParams() == null ? null : account.getAuthParams().getPinningKeys());
        request.setCallback(new ResultCallback<String, Exception>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // getString throws when a key is missing, so a reply lacking consumerId or
                    // token goes to the same catch as an unparsable body.
                    onConsumer(account, json.getString("consumerId"), json.getString("token"));
                } catch (JSONException e) {
                    callback.onTaskError(ConnectionEvent.IDP, FailureReason.IDP, e);
                }
            }

            @Override
            public void onError(Exception error) {
                callback.onTaskError(ConnectionEvent.IDP, FailureReason.IDP, error);
            }
        });
        // The task's outcome reaches its callback only through the callback set above.
        HttpHandler.send(request);
    }

    /**
     * The token, cached consumer, auth state and user's consumer id are all written before
     * onTaskSuccess, so the next step sees them stored.
     */
    private void onConsumer(AmsAccount account, String consumerId, String token) {
        account.setAccessToken(token);
        Context context = InfraCore.instance.getApplicationContext();
        // The consumer id is passed for both of the Consumer's id arguments.
        Consumer consumer = new Consumer(account.getAuthParams(), brandId, consumerId, consumerId, token);
        AuthPreferences.Companion.getInstance(context).setCachedConsumer(brandId, consumer);
        InfraCore.instance.getAuthManager().setState(ConsumerManager.ConsumerState.AUTHENTICATED, consumer);
        users.setConsumerId(brandId, consumerId);
        callback.onTaskSuccess();
    }
}
