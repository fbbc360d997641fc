package com.evdedex.lpappointmentscheduler.logger

/**
 * Receives the appointment scheduler's log lines; subscribe it through
 * LPAppointmentScheduler.subscribeToLogs.
 */
interface AppointmentSchedulerLog {
    /**
     * Both are called synchronously on the logging thread, once per subscriber.
     */
    fun debug(tag: String, message: String)

    fun error(tag: String, message: String)
}
