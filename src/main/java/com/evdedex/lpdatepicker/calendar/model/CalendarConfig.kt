package com.evdedex.lpdatepicker.calendar.model

import java.util.Calendar

/** The calendar's settings. */
class CalendarConfig {

    /** How a tap picks days. */
    var selectionType = SelectionType.SINGLE

    /** The number of days that a FIXED_RANGE selection spans. */
    var fixedDaysSelection = 1

    /** The first and the last day that can be picked; null for no bound. */
    var minSelectableDate: Calendar? = null
    var maxSelectableDate: Calendar? = null

    /** How days are picked: one day, a range of a fixed length, or any range. */
    enum class SelectionType {
        /**
         * The date picker screen keeps the default SINGLE for single mode and sets one of the two
         * ranges otherwise.
         */
        SINGLE, FIXED_RANGE, FREE_RANGE
    }
}
