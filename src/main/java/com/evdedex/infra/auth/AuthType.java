package com.evdedex.infra.auth;

/** How the consumer is identified: signed up by the SDK, or unauthenticated (by app install id). */
public enum AuthType {
    SIGN_UP(0),
    UN_AUTH(1);

    /**
     * Keep these unique, because fromValue returns the first type whose value matches.
     */
    public final int value;

    AuthType(int value) {
        this.value = value;
    }

    /** SIGN_UP for an unknown value. */
    public static AuthType fromValue(int value) {
        for (AuthType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return SIGN_UP;
    }
}
