package com.evdedex.lp_structured_content.ui.bubble;

import android.widget.ImageView;

/**
 * The host's side of the bubble's container: layout changes, image loading, carousel scrolling and
 * quick replies.
 */
public interface DimensionListener {
    void onLayoutChanged();

    void loadImage(ImageView imageView, String url);

    /**
     * Same arguments as ViewPager's OnPageChangeListener.onPageScrolled.
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onQuickRepliesLoaded();
}
