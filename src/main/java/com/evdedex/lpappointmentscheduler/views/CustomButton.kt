package com.evdedex.lpappointmentscheduler.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.evdedex.lpappointmentscheduler.R
import com.evdedex.lpappointmentscheduler.utils.UIUtils

/**
 * A button that applies the custom font set by its font_name attribute.
 */
class CustomButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {
    init {
        UIUtils.changeCustomTextViewFont(this, context, attrs, R.styleable.CustomButton, R.styleable.CustomButton_font_name)
    }
}
