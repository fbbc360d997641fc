package com.evdedex.lpappointmentscheduler.viewmodel

import androidx.lifecycle.MutableLiveData
import com.evdedex.lpappointmentscheduler.AppointmentSelectionListener
import com.evdedex.lpappointmentscheduler.models.LPAppointmentInfo

/**
 * The state of the scheduler screen: the header texts, the slots of the chosen day and the slot
 * chosen among them.
 */
class AppointmentSchedulerViewModel(private val lpAppointmentInfo: LPAppointmentInfo) :
    AppointmentSelectionListener {
    val weekDate = MutableLiveData<String>()
    val headerDate = MutableLiveData<String>()
    val availableDate = MutableLiveData<String>()
    val slots = MutableLiveData<List<AppointmentSlot>>(emptyList())
    /**
     * Null until a slot of the listed day is tapped.
     */
    val selectedSlot = MutableLiveData<AppointmentSlot?>(null)

    fun setWeekDate(weekDate: String) {
        this.weekDate.value = weekDate
    }

    /*
    * onDateSelected - shows the texts of the day that the week pager has just stored as
    * selectedDay, and lists its slots with none of them chosen
     */
    fun onDateSelected(dateText: String, weekDateText: String, availableDateText: String) {
        headerDate.value = dateText
        weekDate.value = weekDateText
        availableDate.value = availableDateText
        // Cleared before the new list is set, so no slot of the previous day stays chosen.
        selectedSlot.value = null
        // A null selectedDay lists no slots.
        slots.value = lpAppointmentInfo.selectedDay?.slots ?: emptyList()
    }

    override fun onAppointmentSelected(appointment: AppointmentSlot) {
        selectedSlot.value = appointment
    }
}
