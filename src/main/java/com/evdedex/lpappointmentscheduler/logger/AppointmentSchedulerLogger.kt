/*
 * Forwards debug and error lines to every subscribed log, and logError maps to each log's error
 * method.
 */
package com.evdedex.lpappointmentscheduler.logger

import java.util.concurrent.CopyOnWriteArraySet

/**
 * Hands the scheduler's log lines on to every subscribed [AppointmentSchedulerLog].
 */
object AppointmentSchedulerLogger {
    /**
     * A copy-on-write set lets logs subscribe or unsubscribe, even from inside a callback, while
     * lines are being delivered. Each delivery walks a snapshot of the set.
     */
    private val subscribers = CopyOnWriteArraySet<AppointmentSchedulerLog>()

    fun subscribe(appointmentSchedulerLog: AppointmentSchedulerLog) {
        subscribers.add(appointmentSchedulerLog)
    }

    fun unsubscribe(appointmentSchedulerLog: AppointmentSchedulerLog) {
        subscribers.remove(appointmentSchedulerLog)
    }

    fun debug(tag: String, message: String) {
        subscribers.forEach { it.debug(tag, message) }
    }

    fun logError(tag: String, message: String) {
        subscribers.forEach { it.error(tag, message) }
    }
}
