/*
 * Reads the response code, defaulting to HTTP 200 when absent; a null payload leaves code at 0.
 */
package com.evdedex.conversation.model;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public abstract class BaseResponse<T> {
    public int code;
    public BaseResponse(JSONObject json) {
        if (json == null) {
            return;
        }

        code = json.optInt("code", HttpURLConnection.HTTP_OK);
    }
}
