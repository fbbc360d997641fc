package com.evdedex.lpdatepicker

/** Whether the date picker picks one date or a range. */
enum class DatePickerMode {
    /**
     * Any "mode" other than "range", in any case, picks SINGLE.
     */
    SINGLE, RANGE
}
