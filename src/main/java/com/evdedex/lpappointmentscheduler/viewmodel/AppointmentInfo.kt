package com.evdedex.lpappointmentscheduler.viewmodel

import android.content.Context
import com.evdedex.lpappointmentscheduler.AppointmentSchedulerOperations
import com.evdedex.lpappointmentscheduler.models.Day
import com.evdedex.lpappointmentscheduler.models.LPAppointmentInfo
import com.evdedex.lpappointmentscheduler.models.Week
import com.evdedex.lpappointmentscheduler.utils.AppointmentUtils
import org.json.JSONObject
import java.util.Calendar

/**
 * What the scheduler screen shows: the slots of a scheduleSlotList message, sorted by start, and
 * the weeks from the one of the first slot to the one of the last, each starting on the first day
 * of the week of the app's locale.
 */
class AppointmentInfo(
    context: Context,
    appointmentListJSON: JSONObject,
    val appointmentSchedulerOperations: AppointmentSchedulerOperations
) {
    val lpAppointmentInfo: LPAppointmentInfo

    init {
        // A message without "slots" throws JSONException; an empty array builds no weeks, so the
        // pager has no pages.
        val slotsJSON = appointmentListJSON.getJSONArray("slots")
        val slots = (0 until slotsJSON.length())
            .map { AppointmentSlot(slotsJSON.getJSONObject(it)) }
            .sortedBy { it.start }

        val locale = AppointmentUtils.getLocale(context)
        val weeks = ArrayList<Week>()
        if (slots.isNotEmpty()) {
            val last = Calendar.getInstance(locale).apply { timeInMillis = slots.last().start }
            val date = Calendar.getInstance(locale).apply {
                timeInMillis = slots.first().start
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                // Steps back to the first day of the week; e.g. a Wednesday with Sunday first
                // gives (4 - 1 + 7) % 7 = 3 days back.
                add(Calendar.DATE, -((get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7))
            }
            // Whole weeks are added until one passes the last slot, so the last slot's week is
            // always included.
            while (!date.after(last)) {
                weeks.add(Week((0 until 7).map {
                    val dayCalendar = date.clone() as Calendar
                    // Cloned before advancing, so each Day keeps its own date and date ends on the
                    // next week's first day.
                    date.add(Calendar.DATE, 1)
                    Day(dayCalendar, slots.filter { slot ->
                        AppointmentUtils.hasSameDate(
                            dayCalendar,
                            Calendar.getInstance(locale).apply { timeInMillis = slot.start })
                    })
                }))
            }
        }
        lpAppointmentInfo = LPAppointmentInfo(weeks)
    }
}
