/*
 * Base class for socket request frames. serialize wraps a subclass's type and body in a JSON
 * envelope with an id and kind "req", then returns that envelope as a string.
 */
package com.evdedex.requests;

import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractRequest {
    /**
     * Shared body object that several subclasses fill and attach under "body". It is created once
     * per instance, so a second serialize writes into the same object.
     */
    protected JSONObject body;

    public AbstractRequest() {
        body = new JSONObject();
    }

    /**
     * The counter becomes the frame's id. A JSONException from a subclass is logged rather than
     * thrown, so a partly filled frame is still returned.
     */
    public String serialize(long counter) {
        JSONObject request = new JSONObject();
        try {
            request.put("id", counter);

            request.put("type", getType());
            request.put("kind", "req");
            fillBody(request);
        } catch (JSONException e) {
            AppLogger.INSTANCE.errorThrowable("AbstractRequest", ErrorCodes.ERR_00000058 ,"JSON Exception while parsing AbstractRequest!", e);
        }
        return request.toString();
    }

    protected abstract String getType();

    protected abstract void fillBody(JSONObject request) throws JSONException;

}
