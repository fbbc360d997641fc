package com.evdedex.lpappointmentscheduler.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.evdedex.lpappointmentscheduler.R
import com.evdedex.lpappointmentscheduler.databinding.LpAppointmentWeekDayLayoutBinding
import com.evdedex.lpappointmentscheduler.utils.AppointmentUtils
import java.util.Calendar

/*
* View - the row of weekday names above the week pager (example: Sun Mon ... Sat), from the
* first day of the week of the app's locale, as the pages of the pager are
 */
class LPAppointmentWeekDayView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        val inflater = LayoutInflater.from(context)
        val day = Calendar.getInstance(AppointmentUtils.getLocale(context))
        // Moves within the current week to its first day; e.g. with Monday first, the row reads
        // Mon to Sun.
        day.set(Calendar.DAY_OF_WEEK, day.firstDayOfWeek)
        repeat(7) {
            val weekDayText = LpAppointmentWeekDayLayoutBinding.inflate(inflater, this, false).weekDayText
            weekDayText.text = AppointmentUtils.getDateText(
                day, context.getString(R.string.lp_appointment_week_day_format), context
            )
            // Equal weights line the names up with the seven date columns of the week pages.
            addView(weekDayText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            day.add(Calendar.DATE, 1)
        }
    }
}
