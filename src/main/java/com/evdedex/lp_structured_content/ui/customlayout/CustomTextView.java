/*
 * Text view that, when inflated from XML, hands its attribute set with this class's styleable and
 * font_name index to a shared helper, which applies the named font. Creating it from code alone
 * skips the helper, since there are no attributes to read.
 */
package com.evdedex.lp_structured_content.ui.customlayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.evdedex.lp_structured_content.R;
import com.evdedex.lpappointmentscheduler.utils.UIUtils;

/**
 * A AppCompatTextView instance that applies the custom font set by its font_name attribute
 * */
public class CustomTextView extends AppCompatTextView {
    public static final String TAG  = "CustomTextView";

    /**
     * No attribute set exists here, so no custom font is applied.
     */
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs);
    }

    private void applyFont(Context context, AttributeSet attrs){
        // Both XML constructors end here, after the superclass has read its own attributes.
        UIUtils.INSTANCE.changeCustomTextViewFont(this, context, attrs, R.styleable.CustomTextView, R.styleable.CustomTextView_font_name);
    }
}
