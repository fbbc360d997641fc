package com.evdedex.infra.configuration;

import android.content.Context;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.settings.FeatureToggles;

/** Whether a feature toggle is on: its bool resource, off when the app defines none. */
public final class FeatureFlagChecker {

    public static boolean isEnabled(FeatureToggles.FeatureFlag flag) {
        Context context = InfraCore.instance.getApplicationContext();
        // Looks up a bool resource named exactly as the enum constant, so flag FOO needs
        // R.bool.FOO.
        int id = context.getResources().getIdentifier(flag.name(), "bool", context.getPackageName());
        // An id of 0 means no such resource, which reads as off.
        return id != 0 && Configuration.getBoolean(id);
    }
}
