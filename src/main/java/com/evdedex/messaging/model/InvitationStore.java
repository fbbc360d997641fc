package com.evdedex.messaging.model;

import java.util.HashMap;

/**
 * The secure-form invitations of the session by id, filled as invitation messages are stored.
 */
public class InvitationStore {

    private final HashMap<String, Invitation> invitations = new HashMap<>();

    public synchronized void addInvitation(Invitation invitation) {
        // A later invitation with the same id replaces the earlier one. Synchronized because
        // HashMap isn't thread-safe.
        invitations.put(invitation.getInvitationId(), invitation);
    }

    public synchronized Invitation getInvitation(String invitationId) {
        return invitations.get(invitationId);
    }
}
