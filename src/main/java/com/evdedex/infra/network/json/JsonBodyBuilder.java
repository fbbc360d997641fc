package com.evdedex.infra.network.json;

import com.evdedex.requests.NamedRequest;

/**
 * Builds the JSON body of an HTTP post from a socket request: the frame that the socket would
 * carry.
 */
public class JsonBodyBuilder {

    /**
     * The frame is posted as is; nothing is added or removed for HTTP.
     */
    public String buildJsonBody(NamedRequest request) {
        return request.getFrame();
    }
}
