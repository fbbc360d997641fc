/*
 * Keeps a set of event strings for each brand id in its own private preferences file, with the
 * brand id as the key. init must run first. Until then writes do nothing and getEvents returns
 * null.
 */
package com.evdedex.infra.preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * The Event Manager events not yet delivered, as JSON strings per account.
 */
class EventManagerPreferences {

    companion object {
        private const val EVENT_MANAGER_SHARED_PREF_FILENAME = "lp_event_manager_shared_pref"
    }

    private var preferences: SharedPreferences? = null

    fun init(applicationContext: Context) {
        if (preferences == null) {
            preferences = applicationContext.getSharedPreferences(EVENT_MANAGER_SHARED_PREF_FILENAME, Context.MODE_PRIVATE)
        }
    }

    @Synchronized
    fun addEvent(event: String, brandId: String) {
        // The set that getStringSet returns must not be changed, so this works on a new copy. An
        // identical string is kept only once.
        val events = HashSet(getEvents(brandId) ?: emptySet())
        events.add(event)
        preferences?.edit()?.putStringSet(brandId, events)?.apply()
    }

    fun getEvents(brandId: String): Set<String>? = preferences?.getStringSet(brandId, null)

    @Synchronized
    fun removeEvents(sent: List<String>, brandId: String) {
        val events = HashSet(getEvents(brandId) ?: emptySet())
        events.removeAll(sent.toSet())
        preferences?.edit()?.putStringSet(brandId, events)?.apply()
    }

    /**
     * Empties the sets of every brand in this file.
     */
    fun clearAllEvents() {
        preferences?.edit()?.clear()?.apply()
    }
}
