package com.evdedex.lpdatepicker.calendar.views

/** Where a day stands in the selected range. */
enum class RangePosition {
    /**
     * START and END are the range's ends. Every day between them is MIDDLE.
     */
    START, MIDDLE, END
}
