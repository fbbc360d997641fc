/*
 * Carries a form submission's invitation and submission ids, either building a two-key JSON object
 * from them or wrapping a received one. That object is both the payload and, as sanitized text,
 * the content.
 */
package com.evdedex.publish.message;

import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class FormSubmissionMessage extends PublishMessage {

    @Override
    public Object getPayload () {
        return toJson();
    }

    private String invitationId;
    private String submissionId;
    private JSONObject json;

    public FormSubmissionMessage(String invitationId, String submissionId) {
        this.invitationId = invitationId;
        this.submissionId = submissionId;
        // The JSON is built up front so toJson, getPayload and getContent all return or read this
        // one object.
        json = new JSONObject();
        try {
            json.put("invitationId", this.invitationId);
            json.put("submissionId", this.submissionId);
        } catch (JSONException e) {
            AppLogger.instance.errorThrowable("FormSubmissionPublishMessage", ErrorCodes.ERR_0000005C, "JSONException while building JSON Object.", e);
        }
    }

    public FormSubmissionMessage(JSONObject json) {
        if (json != null) {
            invitationId = json.optString("invitationId");
            submissionId = json.optString("submissionId");
            // Keeps the caller's object as it is, including any extra keys, rather than rebuilding
            // it.
            this.json = json;
        }
    }

    public JSONObject toJson() {
        return json;
    }

    public String getInvitationId() { return invitationId; }

    public String getSubmissionId() { return submissionId; }

    @Override
    public MessageType getType() {
        return MessageType.FORM_SUBMISSION;
    }

    @Override
    public String getContent() {
        return sanitize(json.toString());
    }
}
