package com.evdedex.infra.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** The host app's details. */
public final class AppInfoUtils {

    /** The host app's version name, or "" when the package manager doesn't know it. */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null; callers get "" instead.
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Whether a configuration version that the CDN gave is a usable (non-empty) one. */
    public static boolean isUpToDate(String version) {
        // True for any non-empty string; it is compared with no other version.
        return version != null && !version.isEmpty();
    }
}
