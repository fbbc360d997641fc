/*
 * A POST request that keeps whatever body is set on it; with no body set, HttpHandler sends an
 * empty one with no content type.
 */
package com.evdedex.infra.network.http.request;

import com.evdedex.infra.network.http.body.HttpRequestBody;

public class PostRequest extends HttpRequest {

    private static final Method method = Method.POST;

    public PostRequest(String url) {
        super(url, method);
    }

    @Override
    public void setBody(HttpRequestBody body) {
        this.body = body;
    }

    @Override
    public HttpRequestBody getBody() {
        return body;
    }
}
