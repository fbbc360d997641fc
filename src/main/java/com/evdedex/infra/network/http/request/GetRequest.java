/*
 * A GET request that never carries a body: setBody discards its argument and getBody always
 * returns null, so RequestFactory builds none.
 */
package com.evdedex.infra.network.http.request;

import com.evdedex.infra.network.http.body.HttpRequestBody;

public class GetRequest extends HttpRequest {

    private static final Method method = Method.GET;

    public GetRequest(String url) {
        super(url, method);
    }

    @Override
    public void setBody(HttpRequestBody body) {
    }

    @Override
    public HttpRequestBody getBody() {
        return null;
    }
}
