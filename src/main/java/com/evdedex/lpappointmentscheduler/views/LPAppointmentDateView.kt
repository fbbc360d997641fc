package com.evdedex.lpappointmentscheduler.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.evdedex.lpappointmentscheduler.R
import com.evdedex.lpappointmentscheduler.databinding.LpAppointmentWeekDayLayoutBinding
import com.evdedex.lpappointmentscheduler.models.Day
import com.evdedex.lpappointmentscheduler.utils.AppointmentUtils
import java.util.Calendar

/*
* View - represents a date view (example: 13)
* This view allows you to:
* - set a date detail object represented by the [Day] model
* - mark the date as selected or not
* - comparing dates for example:
    - ("14/12/2022".equals("15/12/2022") -> false
    - ("14/12/2022".equals("14/11/2022") -> false
    - ("14/12/2022".equals("14/12/2022") -> true
    - etc.
* - show the date as inactive
*/
class LPAppointmentDateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val dayText: AppCompatTextView
    private lateinit var currentDay: Day

    init {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding = LpAppointmentWeekDayLayoutBinding.inflate(inflater, this, true)
        dayText = binding.weekDayText
    }

    /*
    * setDate - called each time you bind a date view with an
    * actual model (Day), and consequently setting the day of month as the title of the date view
     */
    fun setDate(day: Day) {
        // Must run before equals or hashCode is used, since currentDay is lateinit.
        currentDay = day
        // Shows only the day of month, for example 14 for 14/12/2022.
        dayText.text = day.calendar[Calendar.DATE].toString()
    }

    /*
    * disableDate - sets the inactive text color on the date view
     */
    fun disableDate() {
        dayText.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.lp_appointment_week_day_inactive_text_color
            )
        )
    }

    /*
    * setClickListener - called to set an custom click listener on the view
    * it will be used and called each time when the user has clicked the date view
     */
    fun setClickListener(listener: View.OnClickListener) {
        dayText.setOnClickListener(listener)
    }

    /*
     * setActive - sets the date view as being selected by the user
     * If active will set the UI design appropriately, otherwise will remove the UI design from the date view
    */
    fun setActive(isActive: Boolean) {
        // Passing null clears the selected background entirely rather than restoring a default
        // drawable.
        dayText.background =
            if (isActive) context.getDrawable(R.drawable.lp_selected_appointment_date_bg) else null
    }

    override fun equals(other: Any?): Boolean {
        // Equality compares only the calendar date of the bound days, so two views for the same
        // date are equal even if their text or colour differs. Both views must have had setDate
        // called first, or the lateinit access throws.
        if (other != null && other.javaClass == LPAppointmentDateView::class.java) {
            return AppointmentUtils.hasSameDate(
                currentDay.calendar,
                (other as LPAppointmentDateView).currentDay.calendar
            )
        }
        return false
    }

    override fun hashCode(): Int {
        // The hash is of the bound date alone, as equals compares it, so equal views hash alike.
        var result = currentDay.calendar[Calendar.YEAR]
        result = 31 * result + currentDay.calendar[Calendar.DAY_OF_YEAR]
        return result
    }
}
