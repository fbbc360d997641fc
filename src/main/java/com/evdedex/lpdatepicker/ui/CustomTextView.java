package com.evdedex.lpdatepicker.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.evdedex.lpappointmentscheduler.utils.UIUtils;
import com.evdedex.lpdatepicker.R;

/**
 * A AppCompatTextView instance that applies the custom font set by its font_name attribute
 * */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is the only constructor, so the font is applied only to text views built with
        // attributes, as from a layout. It runs after super has set the view up.
        UIUtils.INSTANCE.changeCustomTextViewFont(this, context, attrs, R.styleable.CustomTextView, R.styleable.CustomTextView_font_name);
    }
}
