package com.evdedex.api.response.model.types;

/**
 * The kind of a conversation participant; stored in the users table as its ordinal.
 */
public enum UserType {
    /**
     * Reordering or inserting constants changes the type that already stored users decode to.
     */
    CONSUMER,
    AGENT,
    CONTROLLER
}
