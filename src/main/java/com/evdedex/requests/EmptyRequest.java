/*
 * Request with type ".ReqBody" and an empty JSON body, plus a response wrapper that reads the
 * reply body as a plain string.
 */
package com.evdedex.requests;

import org.json.JSONException;
import org.json.JSONObject;

public class EmptyRequest extends AbstractRequest {

    @Override
    public String getType() {
        return ".ReqBody";
    }

    @Override
    protected void fillBody(JSONObject request) throws JSONException {
        // A new local object shadows the inherited body, so the frame always carries {}.
        JSONObject body = new JSONObject();
        request.put("body", body);
    }

    public static class StringResponse extends com.evdedex.conversation.model.BaseResponse<String>{

        String body;

        /**
         * getString throws JSONException when "body" is absent, so no response is built in that
         * case.
         */
        public StringResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            body = jsonObject.getString("body");
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            return getBody();
        }
    }

}
