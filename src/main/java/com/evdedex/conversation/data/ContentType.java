/*
 * Maps each supported content kind to its MIME string, parses incoming MIME text back into a
 * constant, and offers quick checks for the kinds callers branch on.
 */
package com.evdedex.conversation.data;

public enum ContentType {
    text_html ("text/html"),
    text_plain("text/plain"),
    text_structured_content("text/structured-content"),
    hosted_file("hosted/file"),
    application_json("application/json"),
    forms_secure_invitation("forms/secure-invitation"),
    forms_secure_submission("forms/secure-submission");

    /**
     * The exact text sent and received for this kind, e.g. "hosted/file" for hosted_file.
     */
    private String mimeType;

    ContentType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Matches case-insensitively against every constant, so "TEXT/PLAIN" yields text_plain; a null
     * or unknown value falls through to the IllegalArgumentException.
     */
    public static ContentType fromMimeType (String mimeType) throws IllegalArgumentException {
        if (mimeType != null) {
            for (ContentType contentType : ContentType.values ()) {
                if (mimeType.equalsIgnoreCase (contentType.mimeType)) {
                    return contentType;
                }
            }
        }
        throw new IllegalArgumentException ("No constant with text " + mimeType + " found");
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean isHostedFile() {
        return this == ContentType.hosted_file;
    }

    public boolean isPlainText() {
        return this == ContentType.text_plain;
    }

    public boolean isFormInvitation() {
        return this == ContentType.forms_secure_invitation;
    }

    public boolean isFormSubmission() {
        return this == ContentType.forms_secure_submission;
    }
}
