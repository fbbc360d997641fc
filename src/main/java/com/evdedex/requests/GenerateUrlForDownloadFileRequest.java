/*
 * Asks for a download URL for a file identified by its relative path, which is the only body
 * field, under type ms.GenerateURLForDownloadFile.
 */
package com.evdedex.requests;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateUrlForDownloadFileRequest extends GenerateUrlRequest {

    String relativePath;

    public GenerateUrlForDownloadFileRequest(String relativePath) {
        super();
        this.relativePath = relativePath;
    }

    @Override
    protected void fillBody(JSONObject root) throws JSONException {
        // Uses a new local body object rather than the inherited one, so relativePath is its only
        // key.
        JSONObject body = new JSONObject();
        body.put("relativePath", relativePath);
        root.put("body", body);
    }

    @Override
    protected String getType() {
        return "ms.GenerateURLForDownloadFile";
    }
}
