/*
 * Sends a JSONArray as an application/json string body; a null array becomes an empty string, and
 * getContent returns that same String, as HttpHandler's cast requires.
 */
package com.evdedex.infra.network.http.body;

import org.json.JSONArray;

public class JsonArrayBody extends StringBody {

    private JSONArray jsonArray;

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public String getBody() {
        return jsonArray != null ? jsonArray.toString() : "";
    }

    @Override
    public Object getContent() {
        return getBody();
    }

    public JsonArrayBody(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }
}
