package com.evdedex.lpappointmentscheduler.viewmodel

import org.json.JSONObject

/**
 * One appointment slot of a scheduleSlotList message: an entry of its "slots" array, with "id",
 * "start" (milliseconds since the epoch) and the optional "title", "description" and "imageUrl".
 */
data class AppointmentSlot(
    val id: String,
    val start: Long,
    val title: String?,
    val description: String?,
    val imageUrl: String?
) {
    /**
     * A missing "id" or "start" throws JSONException; a missing optional field becomes null, not
     * an empty string.
     */
    constructor(slotJSON: JSONObject) : this(
        slotJSON.getString("id"),
        slotJSON.getLong("start"),
        slotJSON.optString("title", null),
        slotJSON.optString("description", null),
        slotJSON.optString("imageUrl", null)
    )
}
