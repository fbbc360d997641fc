/*
 * Holds an agent's details as parsed JSON and reads each field on demand. Text that fails to parse
 * becomes an empty object, not an error.
 */
package com.evdedex.messaging.model;

import org.json.JSONException;
import org.json.JSONObject;

/** An agent's details as the account's CDN gives them; a field it lacks is empty. */
public class AgentDetails {

    private final JSONObject json;

    public AgentDetails(String json) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(json);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        this.json = parsed;
    }

    public String getFirstName() {
        return json.optString("firstName");
    }

    public String getLastName() {
        return json.optString("lastName");
    }

    /**
     * The name fields return an empty string when absent, but picture URL, email and phone return
     * null.
     */
    public String getAvatarUrl() {
        return json.optString("pictureUrl", null);
    }

    public String getNickname() {
        return json.optString("nickname");
    }

    public String getEmail() {
        return json.optString("email", null);
    }

    public String getPhone() {
        return json.optString("phoneNumber", null);
    }
}
