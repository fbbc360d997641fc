package com.evdedex.infra.network.http.body;

import org.json.JSONObject;

public class JsonObjectBody extends StringBody {

    private JSONObject jsonObject;

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public String content() {
        // A null object sends an empty body, not the text "null".
        return jsonObject != null ? jsonObject.toString() : "";
    }

    @Override
    public Object getContent() {
        return content();
    }

    public JsonObjectBody(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
