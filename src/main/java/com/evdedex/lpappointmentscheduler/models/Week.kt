package com.evdedex.lpappointmentscheduler.models

/**
 * The seven days of one page of the week pager, from the locale's first day of the week.
 */
class Week(val days: List<Day>)
