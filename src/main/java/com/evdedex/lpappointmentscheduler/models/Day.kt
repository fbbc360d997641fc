package com.evdedex.lpappointmentscheduler.models

import com.evdedex.lpappointmentscheduler.viewmodel.AppointmentSlot
import java.util.Calendar

/**
 * One date of a week (at midnight) with the appointment slots that start on it; a day without
 * slots is shown disabled.
 */
data class Day(val calendar: Calendar, val slots: List<AppointmentSlot>)
