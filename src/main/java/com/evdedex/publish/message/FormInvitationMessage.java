/*
 * Wraps a received form invitation JSON object, exposing its formId, invitationId and title.
 */
package com.evdedex.publish.message;

import org.json.JSONObject;

public class FormInvitationMessage extends PublishMessage {

    @Override
    public Object getPayload () {
        return toJson();
    }

    private String formId;
    private String invitationId;
    private String title;
    private JSONObject json;

    public FormInvitationMessage(JSONObject json) {
        if (json != null) {
            formId =  json.optString("formId");
            invitationId =  json.optString("invitationId");
            title =  json.optString("title");
            // The same object is kept and returned by toJson and getPayload, so changes to it show
            // in the payload.
            this.json = json;
        }
    }

    public JSONObject toJson() {
       return json;
    }

    @Override
    public MessageType getType() {
        return MessageType.FORM_INVITATION;
    }

    public String getInvitationId() { return invitationId; }

    public String getFormId() {
        return formId;
    }

    public String getTitle() { return title; }

    @Override
    public String getContent() {
        // Content is the whole JSON text, sanitized, not just the title.
        return sanitize(json.toString());
    }
}
