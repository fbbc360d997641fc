package com.evdedex.lpappointmentscheduler.models

/**
 * The weeks that the week pager shows, and the day that the user has chosen in them.
 */
class LPAppointmentInfo(val visibleWeeks: List<Week>) {
    /**
     * Starts null; the week pager adapter sets it when a day with slots is tapped.
     */
    var selectedDay: Day? = null
}
