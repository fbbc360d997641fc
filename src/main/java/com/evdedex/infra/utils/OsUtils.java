/*
 * Gives the OS name as "Android " followed by the release, such as "Android 14".
 */
package com.evdedex.infra.utils;

import android.os.Build;

/** The device's operating system. */
public class OsUtils {

    public static final OsUtils instance = new OsUtils();

    public String getOsName() {
        return "Android " + Build.VERSION.RELEASE;
    }
}
