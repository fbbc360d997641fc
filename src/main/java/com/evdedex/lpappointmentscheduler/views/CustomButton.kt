package com.evdedex.lpappointmentscheduler.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.evdedex.lpappointmentscheduler.R
import com.evdedex.lpappointmentscheduler.utils.UIUtils

/**
 * A button that applies the custom font set by its font_name attribute.
 */
class CustomButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {
    init {
        // The font is applied once, at construction; a typeface set later in code replaces it.
        UIUtils.changeCustomTextViewFont(this, context, attrs, R.styleable.CustomButton, R.styleable.CustomButton_font_name)
    }
}
