/*
 * Sends a JSONObject as an application/json string body; a null object becomes an empty string,
 * and getContent returns that same String for HttpHandler's String cast.
 */
package com.evdedex.infra.network.http.body;

import org.json.JSONObject;

public class JsonObjectBody extends StringBody {

    private JSONObject jsonObject;

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public String getBody() {
        return jsonObject != null ? jsonObject.toString() : "";
    }

    @Override
    public Object getContent() {
        return getBody();
    }

    public JsonObjectBody(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
