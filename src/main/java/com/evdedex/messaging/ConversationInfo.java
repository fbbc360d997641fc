/*
 * Carries a conversation's connection details: the remote key, conversation id and certificate go
 * to the base class, and the title is kept here.
 */
package com.evdedex.messaging;

import com.evdedex.infra.AuthCertificate;
import com.evdedex.infra.auth.params.BaseConnectionInfo;

public class ConversationInfo extends BaseConnectionInfo {
    private String title;
    private final String identifier;

    public ConversationInfo(String remoteKey, String title, String conversationId, AuthCertificate authCertificate) {
        super(conversationId, remoteKey, authCertificate);

        this.title = title;
        // getIdentifier returns this, the same id that was given to super first.
        this.identifier = conversationId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getIdentifier() { return identifier; }
}
