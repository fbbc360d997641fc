package com.evdedex.infra.network.socket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the replies to one request, or one kind of push. The files write its methods in two
 * forms: handleResponse/handlerFor/onRequestLost/getType and handle/createHandler/onSocketClosed/
 * getName. SocketManager calls the first form; each of those falls through to the second, so a
 * handler may override either.
 */
public abstract class ResponseHandler<DATA, REQUEST> {

    /** The request this handler answers; set when the request is sent. */
    Request request;

    /**
     * Null means nothing to handle; no handle method is then called.
     */
    protected abstract DATA parse(JSONObject raw) throws JSONException;

    protected boolean handleResponse(DATA data) {
        return handle(data);
    }

    protected boolean handle(DATA data) {
        return false;
    }

    /** The reply type this handler reads; null reads a reply of any type. */
    public String getType() {
        return null;
    }

    public String getName() {
        return request != null ? request.getName() : getClass().getSimpleName();
    }

    /** The handler for a reply of this type: one that handlerFor gives, else this one if the type is its own. */
    public ResponseHandler forType(String type) {
        // A handler from handlerFor wins even over this handler's own type.
        ResponseHandler handler = handlerFor(type);
        if (handler != null) {
            return handler;
        }
        // A reply without a type reads as "", which only a null-typed handler takes.
        return getType() == null || getType().equals(type) ? this : null;
    }

    protected ResponseHandler handlerFor(String type) {
        return createHandler(type);
    }

    protected ResponseHandler createHandler(String type) {
        return null;
    }

    /** The socket closed before the reply came. */
    protected void onRequestLost() {
        // SocketManager calls this in place of a reply when there is no open socket or the socket
        // ends first.
        onSocketClosed();
    }

    protected void onSocketClosed() {
    }
}
