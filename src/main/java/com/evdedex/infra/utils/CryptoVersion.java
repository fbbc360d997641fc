package com.evdedex.infra.utils;

/** How EncryptionHelper protects a value: not at all, or with the version 1 cipher (AES-GCM). */
public enum CryptoVersion {
    NONE,
    VERSION_1;

    /** The version stored as this ordinal; NONE for an unknown one. */
    public static CryptoVersion fromInt(int ordinal) {
        // Versions are stored by ordinal: add new ones at the end, never reorder.
        return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : NONE;
    }
}
