/*
 * Requests the server clock with an empty body and parses the reply's body.currentTime into a
 * Clock value.
 */
package com.evdedex.requests;

import org.json.JSONException;
import org.json.JSONObject;

public class GetClockRequest extends AbstractRequest {

    @Override
    public String getType() {
        return "GetClock";
    }

    @Override
    protected void fillBody(JSONObject request) throws JSONException {
        JSONObject body = new JSONObject();
        request.put("body", body);
    }

    public static class GetClockResponse extends com.evdedex.conversation.model.BaseResponse<GetClockResponse.Clock> {

        public static String typeName = "GetClockResponse";

        /**
         * Initialized at declaration, so it is never null; the constructor fills only currentTime.
         */
        public Clock clock = new Clock();

        public GetClockResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            JSONObject body = jsonObject.getJSONObject("body");
            // currentTime is read as a long; getLong throws JSONException when the value is
            // missing or cannot be read as a number.
            clock.currentTime = body.getLong("currentTime");
        }


        public static class Clock {
            public long currentTime;
        }
    }

}
