package com.evdedex.requests;

import com.evdedex.infra.network.socket.Request;

/**
 * Takes the wire type from the constructor instead of a fixed override, so one class can serve
 * several request types.
 */
public abstract class NamedRequest<DATA, REQUEST extends Request> extends Request<DATA, REQUEST> {

    private String requestType;

    public NamedRequest(String requestType) {
        this.requestType = requestType;
    }

    @Override
    protected String getType() {
        return requestType;
    }

    /** The frame that the request sends, for a post of it outside the socket (JsonBodyBuilder). */
    public String getFrame() {
        return buildBody();
    }
}
