package com.evdedex.lpappointmentscheduler

import android.content.Context
import com.evdedex.lpappointmentscheduler.logger.AppointmentSchedulerLog
import com.evdedex.lpappointmentscheduler.logger.AppointmentSchedulerLogger
import com.evdedex.lpappointmentscheduler.viewmodel.AppointmentInfo
import org.json.JSONObject

class LPAppointmentScheduler {

    companion object {
        private const val LPAppointmentSchedulerTAG = "LPAppointmentList"

        /**
         * Initializes the appointment scheduler with the provided list of appointments and scheduler operations.
         *
         * @param context The application context.
         * @param appointmentListJSON The JSON object representing the list of appointments.
         * @param appointmentSchedulerOperations The callback for appointment scheduler interactions.
         * @return An AppointmentInfo object containing the initialized appointment scheduler.
         * @throws IllegalArgumentException if the JSON type is invalid or initialization fails.
         */
        fun initialize(context: Context, appointmentListJSON: JSONObject, appointmentSchedulerOperations: AppointmentSchedulerOperations): AppointmentInfo {
            try {
                // A missing "type" throws JSONException here, which the catch below turns into
                // IllegalArgumentException.
                appointmentListJSON.getString("type")
                    .let {
                        if (it == "scheduleSlotList") {
                            // This return exits initialize itself, not only the let block.
                            return AppointmentInfo(context, appointmentListJSON, appointmentSchedulerOperations)
                        } else {
                            throw java.lang.IllegalArgumentException("Invalid JSON Type. Type should be 'scheduleSlotList'. Current type: $it")
                        }
                    }
            } catch (e: Exception) {
                // Also catches the IllegalArgumentException for a wrong type and any failure
                // inside the AppointmentInfo constructor, so every failure is logged once here.
                AppointmentSchedulerLogger.logError(LPAppointmentSchedulerTAG, "Failed to initialize appointment scheduler. $e")
                // Callers always get IllegalArgumentException, with the original exception as its
                // cause.
                throw java.lang.IllegalArgumentException(e)
            }
        }

        /**
         * Subscribes to appointment scheduler logs by providing an implementation of the AppointmentSchedulerLog interface.
         *
         * @param appointmentSchedulerLog The implementation of the AppointmentSchedulerLog interface.
         */
        fun subscribeToLogs(appointmentSchedulerLog: AppointmentSchedulerLog) {
            // Pass the same instance to unSubscribeToLogs to stop receiving logs.
            AppointmentSchedulerLogger.subscribe(appointmentSchedulerLog)
        }

        /**
         * Unsubscribes from appointment scheduler logs by providing an implementation of the AppointmentSchedulerLog interface.
         *
         * @param appointmentSchedulerLog The implementation of the AppointmentSchedulerLog interface.
         */
        fun unSubscribeToLogs(appointmentSchedulerLog: AppointmentSchedulerLog) {
            AppointmentSchedulerLogger.unsubscribe(appointmentSchedulerLog)
        }
    }
}
