/*
 * Requests a user profile under type userprofile.GetUserProfile, sending the caller's body text
 * unchanged. The reply's body object is parsed into a UserProfile.
 */
package com.evdedex.requests;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserProfileRequest extends AbstractRequest {

    private String requestBody;

    public GetUserProfileRequest(String requestBody){
        this.requestBody = requestBody;
    }

    @Override
    protected void fillBody(JSONObject request) throws JSONException {
        // The body is put as a JSON string value. Text that is itself JSON, such as {"a":1}, is
        // therefore sent quoted and escaped rather than as a nested object.
        request.put("body", requestBody);
    }

    @Override
    public String getType() {
        return "userprofile.GetUserProfile";
    }

    public static class GetUserProfileResponse extends com.evdedex.conversation.model.BaseResponse<com.evdedex.api.response.model.UserProfile> {

        com.evdedex.api.response.model.UserProfile profile;

        public GetUserProfileResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            // Throws JSONException when the reply lacks a body object, so no response is built.
            profile = new com.evdedex.api.response.model.UserProfile(jsonObject.getJSONObject("body"));
        }

        public com.evdedex.api.response.model.UserProfile getProfile() {
            return profile;
        }
    }

}
