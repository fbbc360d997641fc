package com.evdedex.infra.network.http.request;

import com.evdedex.infra.network.http.body.RequestBody2;

public class PutRequest extends HttpRequest {

    private static final Method method = Method.PUT;

    public PutRequest(String url) {
        super(url, method);
    }

    @Override
    public RequestBody2 getBody() {
        return body;
    }

    /**
     * The body may stay null. HttpHandler then sends an empty PUT body with no content type.
     */
    @Override
    public void setBody(RequestBody2 body) {
        this.body = body;
    }

}
