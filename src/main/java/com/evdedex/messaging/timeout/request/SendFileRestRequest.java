/*
 * Posts a message entity as JSON to the messaging REST endpoint for one conversation. execute
 * builds the URL from the config's host, account id and conversation id. It attaches a StringBody
 * that serializes the payload with the inherited buildJsonBody and sends it with the config's
 * headers. A successful reply is only logged, and nothing is passed back to any caller.
 */
package com.evdedex.messaging.timeout.request;

import android.net.Uri;

import com.evdedex.requests.NamedRequest;
import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.Task;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.http.HttpHandler;
import com.evdedex.infra.network.http.body.StringBody;
import com.evdedex.infra.network.http.request.PostRequest;
import com.evdedex.infra.network.json.JsonBodyBuilder;
import com.evdedex.messaging.request.conversation.MessageEntity;

public class SendFileRestRequest extends JsonBodyBuilder implements Task {
    private final static String TAG = "SendFileRequestRest";

    private final SendFileConfig config;
    private final NamedRequest payload;

    public SendFileRestRequest(SendFileConfig config, MessageEntity payload) {
        super();

        this.config = config;
        this.payload = payload;
    }

    @Override
    public void execute() {
        // The explicit argument indexes fix each config value to its place: host, then account,
        // then conversation.
        Uri.Builder restUrl = Uri.parse(String.format("https://%1$s/rest_api/account/%2$s/messaging/consumer/%3$s"
                , config.host, config.accountId, config.conversationId)).buildUpon();

        PostRequest request = new PostRequest(restUrl.build().toString());
        request.setBody(new StringBody() {

            @Override
            public Object getBody() {
                // getBody returns the same string as getContent, and the JSON is rebuilt from
                // payload on each call rather than once in advance.
                return getContent();
            }

            @Override
            public String getContent() {
                return buildJsonBody(payload);
            }

            @Override
            public String getContentType() {
                return "application/json";
            }
        });
        request.setHeaders(this.config.headers);
        request.setTimeout(30000);


        AppLogger.INSTANCE.debug(TAG, "Sending upload file to swift: ");
        request.setCallback(new ResultCallback<String, Exception>() {
            @Override
            public void onSuccess(String result) {
                AppLogger.INSTANCE.debug(TAG, "Rest response: " + result);
            }

            @Override
            public void onError(Exception error) {

            }
        });
        HttpHandler.execute(request);
    }
}
