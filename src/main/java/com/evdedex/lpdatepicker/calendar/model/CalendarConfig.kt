package com.evdedex.lpdatepicker.calendar.model

/** The calendar's settings. */
class CalendarConfig {

    /** How days are picked: one day, a range of a fixed length, or any range. */
    enum class SelectionType {
        SINGLE, FIXED_RANGE, FREE_RANGE
    }
}
