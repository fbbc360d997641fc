/*
 * Reads and writes single values in one private preferences file that all brands share. Each key
 * is stored as brandId::key, so equal keys of different brands stay apart. getInstance builds the
 * one instance lazily from InfraCore's application context, so that context must be set before the
 * first call. Writes use apply, so reads see them at once while they reach disk in the background.
 */
package com.evdedex.infra.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdedex.infra.InfraCore;

/**
 * The SDK's settings per account (brand id), or app-wide under "appLevelPreferences", in the app's
 * private preferences.
 */
public class PreferenceManager {

    private static final String PREFERENCES = "lp_shared_pref";
    private static PreferenceManager instance;

    private final SharedPreferences preferences;

    private PreferenceManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceManager getInstance() {
        if (instance == null) {
            instance = new PreferenceManager(InfraCore.instance.getApplicationContext());
        }
        return instance;
    }

    /**
     * For key "X" and brand "b" this gives "b::X". A null brand gives "null::X".
     */
    private static String key(String key, String brandId) {
        return brandId + "::" + key;
    }

    public String getStringValue(String key, String brandId, String defaultValue) {
        return preferences.getString(key(key, brandId), defaultValue);
    }

    public void setStringValue(String key, String brandId, String value) {
        preferences.edit().putString(key(key, brandId), value).apply();
    }

    public boolean getBooleanValue(String key, String brandId) {
        // Reads false when the key was never set.
        return getBooleanValue(key, brandId, false);
    }

    public boolean getBooleanValue(String key, String brandId, boolean defaultValue) {
        return preferences.getBoolean(key(key, brandId), defaultValue);
    }

    public void setBooleanValue(String key, String brandId, boolean value) {
        preferences.edit().putBoolean(key(key, brandId), value).apply();
    }

    public void setLongValue(String key, String brandId, long value) {
        preferences.edit().putLong(key(key, brandId), value).apply();
    }

    /**
     * Removing a key that isn't set changes nothing.
     */
    public void remove(String key, String brandId) {
        preferences.edit().remove(key(key, brandId)).apply();
    }
}
