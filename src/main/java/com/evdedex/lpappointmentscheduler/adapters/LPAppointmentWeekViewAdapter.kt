package com.evdedex.lpappointmentscheduler.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.evdedex.lpappointmentscheduler.R
import com.evdedex.lpappointmentscheduler.databinding.LpAppointmentCalendarWeekLayoutBinding
import com.evdedex.lpappointmentscheduler.models.Day
import com.evdedex.lpappointmentscheduler.models.LPAppointmentInfo
import com.evdedex.lpappointmentscheduler.views.LPAppointmentDateView
import com.evdedex.lpappointmentscheduler.views.LPAppointmentWeekInterface

/*
* Adapter - one page per visible week of [LPAppointmentInfo], each a row of seven
* [LPAppointmentDateView]s. A day with slots can be selected: it is marked active, stored as the
* selected day and passed to [weekInterface]; a day without slots is disabled.
 */
class LPAppointmentWeekViewAdapter(
    private val context: Context,
    private val lpAppointmentInfo: LPAppointmentInfo,
    private val weekInterface: LPAppointmentWeekInterface
) : PagerAdapter() {

    private val isRightToLeft = context.resources.getBoolean(R.bool.lp_appointment_is_right_to_left)
    /**
     * The one date view marked active; selectDate moves the mark from it to the tapped one.
     */
    private var activeDateView: LPAppointmentDateView? = null

    override fun getCount(): Int = lpAppointmentInfo.visibleWeeks.size

    /**
     * instantiateItem returns the page view itself as its key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val weekLayout =
            LpAppointmentCalendarWeekLayoutBinding.inflate(LayoutInflater.from(context)).weekLayout
        if (isRightToLeft) {
            // The week view mirrors the whole pager; mirror each page back so its dates read right.
            weekLayout.rotationY = 180f
        }
        for (day in lpAppointmentInfo.visibleWeeks[position].days) {
            val dateView = LPAppointmentDateView(context)
            dateView.setDate(day)
            // A day without slots gets no click listener, so it can never become the selected day.
            if (day.slots.isEmpty()) {
                dateView.disableDate()
            } else {
                dateView.setClickListener { selectDate(day, dateView) }
            }
            // Restores the active mark when a page is rebuilt after the pager has destroyed it.
            if (day == lpAppointmentInfo.selectedDay) {
                dateView.setActive(true)
                activeDateView = dateView
            }
            // Width 0 with weight 1 gives the seven dates equal widths.
            weekLayout.addView(
                dateView,
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            )
        }
        container.addView(weekLayout)
        return weekLayout
    }

    private fun selectDate(day: Day, dateView: LPAppointmentDateView) {
        activeDateView?.setActive(false)
        dateView.setActive(true)
        activeDateView = dateView
        // Stored before the callback, because AppointmentSchedulerViewModel.onDateSelected lists
        // the slots of selectedDay.
        lpAppointmentInfo.selectedDay = day
        weekInterface.onDateSelected(day, dateView)
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
