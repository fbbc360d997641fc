/*
 * Supplies the pages of a structured-content carousel. Each page is a view built by running a
 * ViewBuilderVisitor over one content element. Each page's width is a fraction of the pager,
 * derived from a dimension resource and the user's font scale. The page view itself serves as the
 * pager's key object, and image loading requests are forwarded to a caller-supplied loader.
 */
package com.evdedex.lp_structured_content.ui.viewpager;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.evdedex.lp_structured_content.R;
import com.evdedex.lp_structured_content.model.tree.node.ContentElement;
import com.evdedex.lp_structured_content.ui.BubbleContext;
import com.evdedex.lp_structured_content.ui.bubble.DefaultImageLoader;
import com.evdedex.lp_structured_content.ui.bubble.DimensionListener;
import com.evdedex.lp_structured_content.ui.bubble.ViewBuilderVisitor;

import java.util.List;

public class StructuredContentPagerAdapter extends PagerAdapter implements PageImageLoader {

    private Context context;
    private List<ContentElement> items;
    /**
     * Handed to every visitor this adapter creates; it is distinct from imageLoader, which only
     * loadImage uses.
     */
    private DimensionListener defaultImageLoader = new DefaultImageLoader();
    /**
     * May be null, in which case loadImage does nothing.
     */
    private DimensionListener imageLoader;
    private BubbleContext clickListener;

    public StructuredContentPagerAdapter(Context context, List<ContentElement> items,
                                         DimensionListener imageLoader, BubbleContext clickListener) {
        this.context = context;
        this.items = items;
        this.imageLoader = imageLoader;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public float getPageWidth(int position) {
        float screenWidth = getScreenWidth();
        TypedValue typedValue = new TypedValue();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        context.getResources().getValue(R.dimen.structured_content_width_percent, typedValue, true);
        float percent = typedValue.type == TypedValue.TYPE_FRACTION ?
                typedValue.getFraction(1.0f, 1.0f) : 0;

        // For any nonzero width the ratio collapses to percent, and a tenth is added, so a
        // resource of 80% gives 0.9. If the resource is not a fraction, percent is 0 and the base
        // becomes 0.1.
        screenWidth = (percent * screenWidth / screenWidth ) + 1f / 10f;
        // Scales the width by the font scale, since scaledDensity / density is the user font-size
        // factor, up to the whole pager: a factor of 1.2 turns 0.9 into 1.0 of the pager width.
        screenWidth = screenWidth * metrics.scaledDensity / metrics.density;
        // The cap keeps any page from exceeding the pager width.
        return Math.min(screenWidth, 1f);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh visitor is created for each page, so built views are never shared between pages.
        ViewBuilderVisitor visitor = new ViewBuilderVisitor(context,
                clickListener, defaultImageLoader, null);
        // Registers this adapter as the visitor's pager listener, making its loadImage forwarding
        // available to the visitor.
        visitor.setPagerListener(this);
        ContentElement elem = items.get(position);
        elem.accept(visitor);
        container.addView(visitor.getContainer());
        // Returning the view itself is what lets isViewFromObject compare by identity and
        // destroyItem cast the key back to a View.
        return visitor.getContainer();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void loadImage(ImageView imageView, String url) {
        if (imageLoader != null) {
            imageLoader.loadImage(imageView, url);
        }
    }

    private int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
