package com.evdedex.infra.configuration;

import com.evdedex.infra.InfraCore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Reads the SDK's settings from the app's resources. */
public final class Configuration {

    /** String settings set at run time, in place of their resources' values. */
    private static final Map<Integer, String> strings = new ConcurrentHashMap<>();

    public static boolean getBoolean(int boolResId) {
        return InfraCore.instance.getApplicationContext().getResources().getBoolean(boolResId);
    }

    /** The string setting: the value set for it, else its resource's. */
    public static String getString(int stringResId) {
        String value = strings.get(stringResId);
        return value != null ? value : InfraCore.instance.getApplicationContext().getString(stringResId);
    }

    /** Sets a string setting in place of its resource's value; null gives the resource's back. */
    public static void setString(int stringResId, String value) {
        if (value == null) {
            strings.remove(stringResId);
        } else {
            strings.put(stringResId, value);
        }
    }
}
