/*
 * Stores sets of log strings in a private SharedPreferences file, under keys built from a log
 * service type and a brandId. initialize must run first; until then every read returns null and
 * every write or removal does nothing.
 */
package com.evdedex.infra.preferences

import android.content.Context
import android.content.SharedPreferences
import com.evdedex.infra.log.AppLogger

open class LogPreferences {

    companion object {
        private const val TAG = "LogPreferences"
        private const val LP_LOG_SHARED_PREF_FILENAME = "lp_log_shared_pref"
    }

    private var preferences: SharedPreferences? = null

    fun initialize(applicationContext: Context) {
        // Later calls keep the first file handle, so another context is ignored.
        if (preferences == null) {
            AppLogger.info(TAG, "Initializing log preferences....")
            preferences = applicationContext.getSharedPreferences(LP_LOG_SHARED_PREF_FILENAME, Context.MODE_PRIVATE)
        }
    }

    fun storeLogsInPreferences(key: String, logs: HashSet<String>) {
        AppLogger.debug(TAG, "Storing logs in preferences")
        preferences?.edit()?.putStringSet(key, logs)?.apply()
    }

    fun getLogsFromPreferences(key: String): MutableSet<String>? {
        AppLogger.debug(TAG, "Return logs from preferences")
        // A missing key returns null, not an empty set.
        return preferences?.getStringSet(key, null)
    }

    fun removeLogsFromPreferences(key: String) {
        AppLogger.debug(TAG, "Clear logs from preferences for a key: {$key}")
        preferences?.edit()?.remove(key)?.apply()
    }

    fun buildKey(brandId: String, logServiceType: String): String {
        // The service type comes first in the key although it is the second parameter. Example:
        // buildKey("123", "x") gives "x::123".
        return logServiceType + "::" + brandId
    }

    fun clearAll() {
        AppLogger.debug(TAG, "Clear all logs from preferences")
        preferences?.edit()?.clear()?.apply()
    }
}
