/*
 * Reads a profile's text fields from a JSON object. The user type is not in the JSON and has to be
 * set afterwards with setUserType.
 */
package com.evdedex.api.response.model;

import com.evdedex.api.response.model.types.UserType;

import org.json.JSONObject;

/**
 * A user profile as the server sends it.
 */
public class UserProfile {

    public String userId;
    public String firstName;
    public String lastName;
    public String nickname;
    public String avatarUrl;
    public String description;
    public String email;
    public String phone;
    /**
     * Stays null until setUserType is called.
     */
    public UserType userType;

    public UserProfile(JSONObject json) {
        // With no fallback, optString gives an empty string for a missing key, so these six fields
        // are never null after construction.
        userId = json.optString("userId");
        firstName = json.optString("firstName");
        lastName = json.optString("lastName");
        nickname = json.optString("nickname");
        avatarUrl = json.optString("avatarUrl");
        description = json.optString("description");
        // email and phone fall back to null instead, so callers can tell a missing value apart
        // from an empty one.
        email = json.optString("email", null);
        phone = json.optString("phone", null);
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }
}
