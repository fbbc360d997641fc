package com.evdedex.messaging.model;

import org.json.JSONObject;

/**
 * A secure-form invitation that an agent sent: its ids and the form's title.
 */
public class Invitation {

    private final String invitationId;
    private final String formId;
    private final String formTitle;

    public Invitation(JSONObject json) {
        invitationId = json.optString("invitationId");
        formId = json.optString("formId");
        formTitle = json.optString("title");
    }

    public String getInvitationId() {
        return invitationId;
    }

    public String getFormId() {
        return formId;
    }

    public String getFormTitle() {
        return formTitle;
    }
}
