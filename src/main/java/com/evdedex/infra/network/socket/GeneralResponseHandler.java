package com.evdedex.infra.network.socket;

import org.json.JSONObject;

/** Routes the messages that answer no request (pushes) to a handler by their type. */
public abstract class GeneralResponseHandler {

    protected abstract ResponseHandler getResponseHandler(String messageType);

    /** False when no handler takes this type, or it couldn't read the message. */
    @SuppressWarnings("unchecked")
    public boolean onMessage(String type, JSONObject message) throws Exception {
        ResponseHandler handler = getResponseHandler(type);
        if (handler == null) {
            return false;
        }
        // Parse errors are thrown to the caller; SocketManager catches and logs them.
        Object data = handler.parse(message);
        // A null parse result counts as unhandled, and handleResponse is skipped.
        return data != null && handler.handleResponse(data);
    }
}
