/*
 * A one-method callback that fills an ImageView from a URL.
 */
package com.evdedex.lp_structured_content.ui.viewpager;

import android.widget.ImageView;

public interface PageImageLoader {
    void loadImage(ImageView imageView, String url);
}
