package com.evdedex.infra.configuration;

import com.evdedex.infra.InfraCore;

/** Reads the SDK's settings from the app's resources. */
public final class Configuration {

    public static boolean getBoolean(int boolResId) {
        return InfraCore.instance.getApplicationContext().getResources().getBoolean(boolResId);
    }
}
