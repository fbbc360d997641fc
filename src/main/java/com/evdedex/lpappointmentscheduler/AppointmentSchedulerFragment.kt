package com.evdedex.lpappointmentscheduler

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import com.evdedex.lpappointmentscheduler.adapters.AppointmentListAdapter
import com.evdedex.lpappointmentscheduler.databinding.AppointmentSchedulerFragmentBinding
import com.evdedex.lpappointmentscheduler.viewmodel.AppointmentInfo
import com.evdedex.lpappointmentscheduler.viewmodel.AppointmentSchedulerViewModel

/**
 * The scheduler screen of an [AppointmentInfo] given by LPAppointmentScheduler.initialize: the
 * weeks of the slots, the slots of the chosen day, Confirm and Close, which go to the
 * info's [AppointmentSchedulerOperations]. Show it as a dialog
 * (`newInstance(info).show(fragmentManager, tag)`) or add it to a container; the host removes it
 * when it is closed or a slot is confirmed.
 */
class AppointmentSchedulerFragment : AppCompatDialogFragment() {

    /**
     * Set only by newInstance; reading it on an instance made any other way throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appointmentInfo: AppointmentInfo
    /**
     * Made on first use in onViewCreated, after appointmentInfo is set, and kept with the retained
     * instance, so the chosen slot survives rotation.
     */
    private val viewModel by lazy { AppointmentSchedulerViewModel(appointmentInfo.lpAppointmentInfo) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        AppointmentSchedulerFragmentBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = AppointmentSchedulerFragmentBinding.bind(view)
        val operations = appointmentInfo.appointmentSchedulerOperations
        val listAdapter = AppointmentListAdapter(operations, viewModel)
        binding.appointmentList.adapter = listAdapter
        binding.appointmentWeekView.initViews(requireContext(), viewModel, appointmentInfo.lpAppointmentInfo)

        // Observers are tied to the view's lifecycle, not the retained fragment's, so a recreated
        // view never gets them twice.
        viewModel.weekDate.observe(viewLifecycleOwner) { binding.weekDateView.text = it }
        viewModel.headerDate.observe(viewLifecycleOwner) { binding.headerDate.text = it }
        viewModel.availableDate.observe(viewLifecycleOwner) { binding.appointmentList.contentDescription = it }
        viewModel.slots.observe(viewLifecycleOwner) { listAdapter.slots = it }
        viewModel.selectedSlot.observe(viewLifecycleOwner) {
            listAdapter.selectedSlot = it
            // Confirm stays disabled until a slot is chosen.
            binding.buttonConfirm.isEnabled = it != null
        }

        binding.closeButton.setOnClickListener { operations.onAppointmentSchedulerClosed() }
        binding.buttonConfirm.setOnClickListener {
            viewModel.selectedSlot.value?.let { operations.onAppointmentConfirmed(it) }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart has shown the dialog, so its window fills the screen; when the
        // fragment is added to a container there is no dialog and nothing changes.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    companion object {
        @JvmStatic
        fun newInstance(appointmentInfo: AppointmentInfo): AppointmentSchedulerFragment =
            AppointmentSchedulerFragment().apply {
                this.appointmentInfo = appointmentInfo
                // The info and its operations live only in memory: keep this instance across
                // configuration changes instead of having it recreated without them.
                @Suppress("DEPRECATION")
                retainInstance = true
            }
    }
}
