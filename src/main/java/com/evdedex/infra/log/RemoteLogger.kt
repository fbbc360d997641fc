package com.evdedex.infra.log

import com.evdedex.infra.preferences.LogPreferences

/**
 * Keeps the log history at each error, per account, in LogPreferences, where the account's log
 * service (Loggos) picks it up.
 */
class RemoteLogger(private val preferences: LogPreferences) {
    var brandId: String? = null

    fun flush() {
        // Keeps nothing until LoggosClient.init sets the account.
        val brand = brandId ?: return
        val key = preferences.buildKey(brand, LOG_SERVICE_TYPE)
        // A set union, so lines already kept stay and a repeated line is kept once.
        val lines = HashSet(preferences.getLogsFromPreferences(key) ?: emptySet())
        // Only INFO and the more severe levels are kept.
        AppLogger.getLogSnapshot(LogLevel.INFO).mapTo(lines) { "${it.level} [${it.tag}] ${it.message}" }
        preferences.storeLogsInPreferences(key, lines)
    }

    companion object {
        const val LOG_SERVICE_TYPE = "loggos"
    }
}
