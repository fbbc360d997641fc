/*
 * Abstract base for URL-generation requests. It supplies the default type ms.GenerateURL and
 * leaves the body to subclasses. Its nested response parses the reply's body object into
 * FileUrlData.
 */
package com.evdedex.requests;

import com.evdedex.conversation.model.FileUrlData;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GenerateUrlRequest extends AbstractRequest {

    @Override
    protected String getType() {
        return "ms.GenerateURL";
    }

    @Override
    protected abstract void fillBody(JSONObject request) throws JSONException;

    public static class GenerateUrlResponse extends com.evdedex.conversation.model.BaseResponse<FileUrlData> {

        FileUrlData body;

        public GenerateUrlResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            // getJSONObject throws JSONException if the reply has no body object, so the response
            // is never built with a null body.
            body = new FileUrlData(jsonObject.getJSONObject("body"));
        }

        public FileUrlData getBody() {
            return body;
        }
    }

}
