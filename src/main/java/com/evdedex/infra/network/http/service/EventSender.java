/*
 * A task that posts a list of event objects as one JSON array to the account's event-manager
 * endpoint, with the consumer's token as a bearer header and with certificate pinning keys, and
 * reports success as a count.
 */
package com.evdedex.infra.network.http.service;

import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.Task;
import com.evdedex.infra.network.http.HttpHandler;
import com.evdedex.infra.network.http.body.JsonArrayBody;
import com.evdedex.infra.network.http.request.PostRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Posts business events to the account's Event Manager with the consumer's token. On success the
 * callback gets "sent N", N being the number of events.
 */
public class EventSender implements Task {

    private final String domain;
    private final String brandId;
    private final String token;
    private final List<JSONObject> events;
    private final List<String> pinningKeys;
    private final ResultCallback<String, Exception> callback;

    public EventSender(String domain, String brandId, String token, List<JSONObject> events, List<String> pinningKeys, ResultCallback<String, Exception> callback) {
        this.domain = domain;
        this.brandId = brandId;
        this.token = token;
        this.events = events;
        this.pinningKeys = pinningKeys;
        this.callback = callback;
    }

    @Override
    public void execute() {
        // The domain and the brand id are put into the URL as they are, without encoding.
        PostRequest req = new PostRequest(String.format("https://%s/eventmanager/api/account/%s/events", domain, brandId));
        req.addHeader("authorization", "bearer " + token);
        req.setPinningKeys(pinningKeys);
        // All the events go in the body of a single request.
        req.setBody(new JsonArrayBody(new JSONArray(events)));
        req.setCallback(new ResultCallback<String, Exception>() {
            @Override
            public void onSuccess(String result) {
                // The response text is dropped; three events give "sent 3", the size being read
                // when the reply arrives.
                callback.onSuccess("sent " + events.size());
            }

            @Override
            public void onError(Exception error) {
                // Errors pass to the caller unchanged.
                callback.onError(error);
            }
        });
        HttpHandler.send(req);
    }
}
