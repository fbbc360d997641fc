package com.evdedex.infra.utils;

/** How EncryptionHelper protects a value: not at all, or with the version 1 cipher (AES-GCM). */
public enum CryptoVersion {
    NONE,
    VERSION_1
}
