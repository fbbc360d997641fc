package com.evdedex.lp_structured_content.ui.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A subclass of the ViewPager class that allows for pages to be used in a "multiple carousel" style.
 * Each page individually has a width in this case, allowing for multiple fixed width pages per view.
 */
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Sizes the pager to its tallest page when the parent does not fix the height, since a stock
     * ViewPager does not wrap its content.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // Unspecified means that the ViewPager is in a ScrollView WRAP_CONTENT.
        // At Most means that the ViewPager is not in a ScrollView WRAP_CONTENT.
        int height = 0;
        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
            // super has to be called in the beginning so the child views can be initialized.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Find max height of child views.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                float pageWidth = getAdapter().getPageWidth(i);
                // Each page is measured at its share of the inner width, taken from getPageWidth,
                // with no height limit so its natural height is reported. The adapter must not be
                // null here.
                child.measure(MeasureSpec.makeMeasureSpec((int) ((getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) * pageWidth), MeasureSpec.getMode(widthMeasureSpec)),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                if (h > height) height = h;
            }
            // Fixes the height to the tallest page for the final pass. With no children it becomes
            // 0.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
