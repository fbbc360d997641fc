package com.evdedex.infra.utils;

import java.util.Collections;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

/**
 * The TLS that the SDK's HTTP calls accept: TLS 1.2 and 1.3 with modern cipher suites, no clear text.
 */
public class TlsConfigurer {

    public static void configure(OkHttpClient.Builder builder) {
        // Replacing the list leaves out CLEARTEXT, so plain http calls fail on this client.
        builder.connectionSpecs(Collections.singletonList(ConnectionSpec.MODERN_TLS));
    }
}
