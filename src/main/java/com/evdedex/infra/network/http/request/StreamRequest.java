/*
 * A GET request whose success hands the raw OkHttp Response to the callback instead of reading its
 * body into a string; a null response becomes a failure.
 */
package com.evdedex.infra.network.http.request;

import okhttp3.Response;

public class StreamRequest extends GetRequest {

    public StreamRequest(String url) {
        super(url);
    }

    @Override
    public void handleResponse(Response response) {
        if (callback != null) {
            if (response != null) {
                callback.onSuccess(response);
            } else {
                onFailure(new Exception("No Stream Available!"));
            }
        }
    }
}
