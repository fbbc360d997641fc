package com.evdedex.lpappointmentscheduler.views

import com.evdedex.lpappointmentscheduler.models.Day

/*
 * Interface - represents a callback interface which is called
 * when a date view is selected by the user
 */
interface LPAppointmentWeekInterface {
    /*
    * onDateSelected - called when user has selected a date
    * It passes the [day] which represents the date detail object and the [dateView],
    * the actual view representing the date
    */
    fun onDateSelected(day: Day, dateView: LPAppointmentDateView)
}
