package com.evdedex.infra.network.socket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A handler that reads its message with parseResponse and applies it with handleResult (the
 * push handlers' form of parse and handleResponse).
 */
public abstract class AbstractResponseHandler extends ResponseHandler<Object, Object> {

    /**
     * A null result means nothing to apply, and handleResult is then not called.
     */
    protected abstract Object parseResponse(JSONObject response) throws JSONException;

    /**
     * Its result becomes GeneralResponseHandler.onMessage's result, so false logs the push as
     * unhandled.
     */
    protected abstract boolean handleResult(Object result);

    @Override
    protected Object parse(JSONObject raw) throws JSONException {
        return parseResponse(raw);
    }

    @Override
    protected boolean handleResponse(Object data) {
        return handleResult(data);
    }
}
