/*
 * Forwards every ViewPager onPageScrolled event, with its arguments unchanged, to an optional
 * DimensionListener; other page-change events use the base class's empty handlers.
 */
package com.evdedex.lp_structured_content.ui.viewpager

import androidx.viewpager.widget.ViewPager
import com.evdedex.lp_structured_content.ui.bubble.DimensionListener

internal class PageChangeListener(private val containerOperations: DimensionListener?) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        // When the listener is null, the event is dropped.
        containerOperations?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }
}
