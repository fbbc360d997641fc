/*
 * Reads boolean and string resources through the application context held by InfraCore, so
 * InfraCore.instance must be set before either method is called.
 */
package com.evdedex.infra.configuration;

import com.evdedex.infra.InfraCore;

/** Reads the SDK's settings from the app's resources. */
public final class Configuration {

    public static boolean getBoolean(int boolResId) {
        return InfraCore.instance.getApplicationContext().getResources().getBoolean(boolResId);
    }

    public static String getString(int stringResId) {
        return InfraCore.instance.getApplicationContext().getString(stringResId);
    }
}
