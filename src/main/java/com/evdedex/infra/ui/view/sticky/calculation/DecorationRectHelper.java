package com.evdedex.infra.ui.view.sticky.calculation;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Reads the bounds that a sticky header's drawing takes into account.
 */
public class DecorationRectHelper {

    /**
     * Sets margins to the view's layout margins, or to zero when it has none.
     */
    public void initMargins(Rect margins, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Layout params without margins, or no params at all, count as zero margins.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            margins.set(marginParams.leftMargin, marginParams.topMargin, marginParams.rightMargin, marginParams.bottomMargin);
        } else {
            // Reset so a reused Rect doesn't keep the previous view's margins.
            margins.set(0, 0, 0, 0);
        }
    }
}
