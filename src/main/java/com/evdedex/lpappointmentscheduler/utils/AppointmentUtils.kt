package com.evdedex.lpappointmentscheduler.utils

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * getLocale uses Configuration.getLocales, which needs API 24. hasSameDate compares each calendar
 * in its own time zone.
 */
object AppointmentUtils {

    /** The locale of the app's current configuration. */
    fun getLocale(context: Context): Locale = context.resources.configuration.locales[0]

    /** Whether both calendars fall on the same day. */
    fun hasSameDate(first: Calendar, second: Calendar): Boolean =
        first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)

    /** The calendar's date in the given pattern, in the app's locale. */
    fun getDateText(calendar: Calendar, pattern: String, context: Context): String =
        SimpleDateFormat(pattern, getLocale(context)).format(calendar.time)
}
