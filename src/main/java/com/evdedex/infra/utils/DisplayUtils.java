/*
 * Converts dp to pixels with the system display metrics. For example, 2 dp at density 1.5 gives
 * 3.0 px.
 */
package com.evdedex.infra.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * The view helpers' unit conversion.
 */
public class DisplayUtils {

    public static float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
