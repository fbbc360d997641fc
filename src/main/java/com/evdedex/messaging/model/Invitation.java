package com.evdedex.messaging.model;

import org.json.JSONObject;

/**
 * A secure-form invitation that an agent sent: its id and the form's title.
 */
public class Invitation {

    private final String invitationId;
    private final String formTitle;

    public Invitation(JSONObject json) {
        // For a missing key optString yields an empty string, not null.
        invitationId = json.optString("invitationId");
        formTitle = json.optString("title");
    }

    public String getInvitationId() {
        return invitationId;
    }

    public String getFormTitle() {
        return formTitle;
    }
}
