/*
 * Every callback is empty, so with this listener layout, scroll and quick-reply events are ignored
 * and image views are never filled.
 */
package com.evdedex.lp_structured_content.ui.bubble;

import android.widget.ImageView;

/**
 * A DimensionListener that does nothing.
 */
public class DefaultImageLoader implements DimensionListener {
    @Override
    public void onLayoutChanged() {}

    @Override
    public void loadImage(ImageView imageView, String url) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onQuickRepliesLoaded() {}
}
