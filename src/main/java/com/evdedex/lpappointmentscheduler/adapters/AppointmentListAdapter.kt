/*
 * Binds the chosen day's slots into RecyclerView rows. The fragment pushes slots and selectedSlot
 * in from the view model, and each setter redraws the whole list. A tapped row goes to the
 * selection listener, which is the view model. The highlight follows only once the view model's
 * selectedSlot comes back through the fragment.
 */
package com.evdedex.lpappointmentscheduler.adapters

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evdedex.lpappointmentscheduler.AppointmentSchedulerOperations
import com.evdedex.lpappointmentscheduler.AppointmentSelectionListener
import com.evdedex.lpappointmentscheduler.databinding.AppointmentListItemBinding
import com.evdedex.lpappointmentscheduler.viewmodel.AppointmentSlot
import java.util.Date

/*
* Adapter - the slots of the selected day, one row each (title, start time, description and the
* image that the host loads). A tapped row is passed to [selectionListener]; the row of
* [selectedSlot] is shown selected.
 */
class AppointmentListAdapter(
    private val appointmentSchedulerOperations: AppointmentSchedulerOperations,
    private val selectionListener: AppointmentSelectionListener
) : RecyclerView.Adapter<AppointmentListAdapter.ViewHolder>() {

    var slots: List<AppointmentSlot> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var selectedSlot: AppointmentSlot? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class ViewHolder(val binding: AppointmentListItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(AppointmentListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val slot = slots[position]
        val binding = holder.binding
        binding.title.text = slot.title
        /**
         * start is epoch milliseconds, shown in the device's 12- or 24-hour style.
         */
        binding.time.text = DateFormat.getTimeFormat(binding.root.context).format(Date(slot.start))
        binding.description.text = slot.description
        /**
         * This runs on every bind, including rebinds of recycled rows, so the host's loader gets
         * each row's current URL, which may be null.
         */
        appointmentSchedulerOperations.startImageLoading(binding.image, slot.imageUrl)
        /**
         * Data-class equality: a slot whose fields all equal the selected one is highlighted even
         * when it is a different object.
         */
        binding.root.isSelected = slot == selectedSlot
        binding.root.setOnClickListener { selectionListener.onAppointmentSelected(slot) }
    }

    override fun getItemCount(): Int = slots.size
}
