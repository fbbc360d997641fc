/*
 * Builds the ms.GenerateUploadToken frame, nesting an uploadable object with the dialog, form and
 * invitation ids. Its response parses the reply's body.token into a Token holding its type plus
 * readOtk and writeOtk.
 */
package com.evdedex.requests;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTokenRequest extends GenerateUrlRequest {

    private String invitationId;
    private String dialogId;
    private String formId;

    public UploadTokenRequest(String dialogId, String formId, String invitationId) {
        super();
        this.dialogId = dialogId;
        this.formId = formId;
        this.invitationId = invitationId;
    }

    @Override
    protected void fillBody(JSONObject request) throws JSONException {
        JSONObject uploadable = new JSONObject();
        uploadable.put("type", "ms.GenerateUploadToken");
        // The second put on "type" replaces the first, so the uploadable is sent with type
        // SecureForm.
        uploadable.put("type", "SecureForm");
        uploadable.put("dialogId", dialogId);
        uploadable.put("formId", formId);
        uploadable.put("invitationId", invitationId);
        body.put("uploadable", uploadable);
        request.put("body", body);
    }

    @Override
    public String getType() {
        return "ms.GenerateUploadToken";
    }

    public static class UploadTokenResponse extends com.evdedex.conversation.model.BaseResponse<UploadTokenResponse.Token> {

        /**
         * GenerateUploadTokenRequest's socket handler returns this name from getName for token
         * replies.
         */
        public static String typeName = "ms.UploadToken";

        /**
         * Non-null from construction; the constructor fills its three fields.
         */
        public Token token = new Token();

        public UploadTokenResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            // Reads body.token; a missing level or key (type, readOtk or writeOtk) throws
            // JSONException, and no response is built.
            JSONObject token = jsonObject.getJSONObject("body").getJSONObject("token");
            this.token.tokenType = token.getString("type");
            this.token.readOtk = token.getString("readOtk");
            this.token.writeOtk= token.getString("writeOtk");
        }

        public Token getToken() {
            return token;
        }

        public static class Token {
            public String tokenType;
            public String readOtk;
            public String writeOtk;
        }
    }
}
