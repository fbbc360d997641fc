package com.evdedex.lpappointmentscheduler

import com.evdedex.lpappointmentscheduler.viewmodel.AppointmentSlot

/**
 * Callback interface for listening to appointment selections.
 */
interface AppointmentSelectionListener {
    /**
     * Called when an appointment is selected.
     *
     * @param appointment The AppointmentSlot object representing the selected appointment.
     */
    fun onAppointmentSelected(appointment: AppointmentSlot)
}
