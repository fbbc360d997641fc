package com.evdedex.lpdatepicker.calendar.views

/** One day cell of the calendar. */
class DayView {

    /** How a day is drawn: as a range's start, end or middle, on its own, hidden or disabled. */
    enum class DayState {
        START, END, START_END_SAME, HIDDEN, SELECTABLE, DISABLE, MIDDLE
    }
}
