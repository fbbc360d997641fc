/*
 * Wraps a request body as a named socket request bound to a session id and turns its reply into
 * one outcome on a task callback. The body is serialized with this request's id, and
 * handleResponse checks the reply's code, runs the subclass's onReply, then reports success.
 */
package com.evdedex.messaging.command.tasks;

import com.evdedex.infra.network.socket.ResponseHandler;
import com.evdedex.messaging.RequestType;
import com.evdedex.messaging.task.QueryCallback;
import com.evdedex.requests.AbstractRequest;
import com.evdedex.requests.NamedRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session task's request on the session's socket: a 2xx reply goes to onReply and the task
 * succeeds; another code, a reply it can't read or a lost socket fail the task.
 */
abstract class SessionRequest extends NamedRequest<JSONObject, SessionRequest> {

    private final AbstractRequest body;
    private final RequestType requestType;
    private final QueryCallback callback;

    SessionRequest(String sessionId, AbstractRequest body, RequestType requestType, QueryCallback callback) {
        super(sessionId);
        this.body = body;
        this.requestType = requestType;
        this.callback = callback;
    }

    protected abstract void onReply(JSONObject reply) throws JSONException;

    @Override
    protected String buildBody() {
        return body.serialize(getRequestId());
    }

    @Override
    protected ResponseHandler<JSONObject, SessionRequest> createResponseHandler() {
        return new ResponseHandler<JSONObject, SessionRequest>() {
            @Override
            protected JSONObject parse(JSONObject raw) {
                return raw;
            }

            @Override
            protected boolean handleResponse(JSONObject reply) {
                // A reply with no code counts as 200. A 404 becomes a JSONException carrying the
                // code and body, so it takes the same catch path as an onReply parse failure and
                // reaches onTaskError with this request's type.
                int code = reply.optInt("code", 200);
                try {
                    if (code < 200 || code >= 300) {
                        throw new JSONException(code + ": " + reply.opt("body"));
                    }
                    onReply(reply);
                    callback.onTaskSuccess();
                } catch (JSONException e) {
                    callback.onTaskError(requestType, e);
                }
                // Returns true on every path, failures included.
                return true;
            }

            @Override
            protected void onRequestLost() {
                callback.onTaskError(requestType, new Exception("Socket closed before the reply came"));
            }
        };
    }
}
