package com.evdedex.lpappointmentscheduler.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.evdedex.lpappointmentscheduler.R
import com.evdedex.lpappointmentscheduler.adapters.LPAppointmentWeekViewAdapter
import com.evdedex.lpappointmentscheduler.logger.AppointmentSchedulerLogger
import com.evdedex.lpappointmentscheduler.viewmodel.AppointmentSchedulerViewModel
import com.evdedex.lpappointmentscheduler.models.Day
import com.evdedex.lpappointmentscheduler.models.LPAppointmentInfo
import com.evdedex.lpappointmentscheduler.utils.AppointmentUtils

/*
* View - represents a custom view to manage the days of a week
* Using a ViewPager whose adapter is built from the visible weeks of [LPAppointmentInfo].
* This view allows you to:
* - traverse the weeks by scrolling the pager
* - support for both LTR and RTL
* - select a date and pass its date texts to the view model
 */
class LPAppointmentWeekView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(
    context, attrs, defStyleAttr
), LPAppointmentWeekInterface {

    private val TAG = "LPAppointmentWeekView"
    private lateinit var lpAppointmentInfo: LPAppointmentInfo
    private lateinit var weekDaysViewPager: ViewPager
    private lateinit var viewModel: AppointmentSchedulerViewModel
    /**
     * Read once at construction from a boolean resource, so direction follows the resource
     * configuration rather than the view's layout direction.
     */
    private val isRightToLeft: Boolean =
        resources.getBoolean(R.bool.lp_appointment_is_right_to_left)

    private lateinit var appointmentWeekViewAdapter: LPAppointmentWeekViewAdapter

    /*
    * initViews - inflates the week days pager, binds it to an adapter built from
    * [lpAppointmentInfo] and registers the page change listener
     */
    fun initViews(
        context: Context,
        viewModel: AppointmentSchedulerViewModel,
        lpAppointmentInfo: LPAppointmentInfo?
    ) {
        // A null argument keeps the info set before, or shows no weeks if none was.
        this.lpAppointmentInfo = lpAppointmentInfo
            ?: if (this::lpAppointmentInfo.isInitialized) this.lpAppointmentInfo else LPAppointmentInfo(emptyList())
        this.viewModel = viewModel
        // Each call inflates another copy of the container into this view and adds another page
        // change listener, so this is meant to run once.
        LayoutInflater.from(context)
            .inflate(
                R.layout.lp_appointment_week_days_container_layout,
                this,
                true
            )
        weekDaysViewPager = findViewById(R.id.weekDaysViewPager)

        if (isRightToLeft) {
            // Mirrors the pager horizontally for right-to-left layouts so swiping runs in the
            // reading direction.
            weekDaysViewPager.rotationY = 180f
        }

        appointmentWeekViewAdapter =
            LPAppointmentWeekViewAdapter(
                context,
                this.lpAppointmentInfo, this
            )
        weekDaysViewPager.adapter = appointmentWeekViewAdapter

        setPageChangeListener()
    }

    /*
    * setPageChangeListener - registers a page change listener that updates
    * the week date of the view model while the pages are scrolled
     */
    private fun setPageChangeListener() {
        weekDaysViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
                // update the week date from the first day of the scrolled week
                val currentDate =
                    lpAppointmentInfo.visibleWeeks[position].days[0].calendar
                // The header shows the week date formatted by lp_appointment_week_date_format, set
                // on scroll rather than on selection, so it also updates on the first layout pass.
                viewModel.setWeekDate(
                    AppointmentUtils
                        .getDateText(
                            currentDate,
                            context.resources.getString(R.string.lp_appointment_week_date_format),
                            context
                        )
                )
            }

            override fun onPageSelected(position: Int) {
                // not handled
            }

            override fun onPageScrollStateChanged(state: Int) {
                // not handled
            }
        })
    }

    /*
    * onDateSelected - implementation callback from the [LPAppointmentWeekInterface] interface
    * called when the user has selected a day view
    * Consider that the [day] represent the model which holds the right object to be used for the selected date
    */
    override fun onDateSelected(day: Day, dateView: LPAppointmentDateView) {
        // Three texts are built from the same calendar, one per format resource: the header, the
        // week label and the available-times label.
        val dateText = AppointmentUtils.getDateText(
            day.calendar,
            context.resources.getString(R.string.lp_appointment_header_date_format), context
        )
        val weekDateText = AppointmentUtils.getDateText(
            day.calendar,
            context.resources.getString(R.string.lp_appointment_week_date_format), context
        )
        val availableDateText = AppointmentUtils.getDateText(
            day.calendar,
            context.resources.getString(R.string.lp_appointment_available_date_format), context
        )
        // pass the selected day date texts to the view model
        viewModel.onDateSelected(dateText, weekDateText, availableDateText)
        // The dateView argument is not used here; marking the view as active is left to the
        // caller.
        AppointmentSchedulerLogger.debug(TAG, "onDateSelected: $dateText")
    }
}
