/*
 * Asks for an upload URL, sending the file's type and size in the body under type
 * ms.GenerateURLForUploadFile.
 */
package com.evdedex.requests;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateUrlForUploadFileRequest extends GenerateUrlRequest {

    String fileType;
    int fileSize;

    public GenerateUrlForUploadFileRequest(String fileType, int fileSize) {
        super();
        this.fileType  = fileType;
        this.fileSize = fileSize;

    }

    @Override
    protected void fillBody(JSONObject root) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("fileType", fileType);
        // The size is sent as a JSON string, not as a number; for example, 2048 becomes "2048".
        body.put("fileSize", String.valueOf(fileSize));
        root.put("body", body);
    }

    @Override
    protected String getType() {
        return "ms.GenerateURLForUploadFile";
    }
}
