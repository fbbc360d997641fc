package com.evdedex.lpappointmentscheduler

import android.widget.ImageView
import com.evdedex.lpappointmentscheduler.viewmodel.AppointmentSlot

/**
 * Callback interface for handling actions related to appointment scheduling and image loading.
 */
interface AppointmentSchedulerOperations {
    /**
     * Initiates the loading of an image into an ImageView using a provided image URL.
     *
     * @param imageView The ImageView where the image should be loaded.
     * @param imageUrl The URL of the image to be loaded into the ImageView.
     */
    fun startImageLoading(imageView: ImageView, imageUrl: String?)

    /**
     * Called when the appointment scheduler is closed.
     */
    fun onAppointmentSchedulerClosed()

    /**
     * Called when an appointment has been confirmed.
     *
     * @param appointment The AppointmentSlot object representing the confirmed appointment.
     */
    fun onAppointmentConfirmed(appointment: AppointmentSlot)
}
