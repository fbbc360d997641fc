/*
 * Builds an originator's role from JSON, mapping the role text through ParticipantRole.fromString.
 */
package com.evdedex.conversation.data;

import org.json.JSONObject;

/**
 * Who sent a message event: the originator's role.
 */
public class OriginatorMetadata {

    public ParticipantInfo.ParticipantRole role;

    public static OriginatorMetadata fromJson(JSONObject json) {
        // A null object gives null metadata, which is why callers read it with null checks.
        if (json == null) {
            return null;
        }
        OriginatorMetadata metadata = new OriginatorMetadata();
        // A missing or unrecognised role leaves role null rather than throwing.
        metadata.role = ParticipantInfo.ParticipantRole.fromString(json.optString("role"));
        return metadata;
    }
}
