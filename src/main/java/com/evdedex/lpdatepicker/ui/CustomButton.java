package com.evdedex.lpdatepicker.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.evdedex.lpappointmentscheduler.utils.UIUtils;
import com.evdedex.lpdatepicker.R;

/**
 * A button that applies the custom font set by its font_name attribute
 * */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is the only constructor, so the font is applied only to buttons built with
        // attributes, as from a layout. It runs after super has set the button up.
        UIUtils.INSTANCE.changeCustomTextViewFont(this, context, attrs, R.styleable.CustomButton, R.styleable.CustomButton_font_name);
    }
}
