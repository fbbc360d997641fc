package com.evdedex.infra.utils;

import okio.ByteString;

/**
 * A certificate pin as OkHttp takes it: "sha256/" and the base64 of a 32-byte hash.
 */
public class PinningKeyValidator {

    private static final String PREFIX = "sha256/";

    public static boolean isValid(String key) {
        if (key == null || !key.startsWith(PREFIX)) {
            return false;
        }
        // decodeBase64 gives null for text that isn't base64; a 32-byte hash encodes to 44
        // characters.
        ByteString hash = ByteString.decodeBase64(key.substring(PREFIX.length()));
        return hash != null && hash.size() == 32;
    }
}
