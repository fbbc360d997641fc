/*
 * A PUT request that keeps whatever body is set on it; with no body set, HttpHandler sends an
 * empty one with no content type.
 */
package com.evdedex.infra.network.http.request;

import com.evdedex.infra.network.http.body.HttpRequestBody;

public class PutRequest extends HttpRequest {

    private static final Method method = Method.PUT;

    public PutRequest(String url) {
        super(url, method);
    }

    @Override
    public HttpRequestBody getBody() {
        return body;
    }

    @Override
    public void setBody(HttpRequestBody body) {
        this.body = body;
    }

}
