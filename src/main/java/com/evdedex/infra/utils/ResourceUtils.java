package com.evdedex.infra.utils;

import android.content.res.Resources;

import com.evdedex.infra.InfraCore;

/**
 * Static access to the app's resources where no Context is at hand.
 */
public class ResourceUtils {

    /** The app's resources, through the context InfraCore was given. */
    public static Resources getResources() {
        return InfraCore.instance.getApplicationContext().getResources();
    }
}
