/*
 * On every draw, binds the single header view to the adapter position of the first laid-out child.
 * It measures the header to the list's width inside its padding, at its own height, and hands it
 * to StickyHeaderDrawer at an offset. The offset starts at the top padding. It moves up when a
 * later child has a different header id, so the next header pushes this one off. The provider
 * supplies the header ids and binds the header.
 */
package com.evdedex.infra.ui.view.sticky;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.infra.ui.view.sticky.draw.StickyHeaderDrawer;
import com.evdedex.infra.ui.view.sticky.orientation.LinearOrientationProvider;

/**
 * Draws over the top of a vertical list the header of its first visible row (such as the day of a
 * message), pushed up by the next row that has another header.
 */
public class StickyListHeadersDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gives each row's header: rows with the same header id share one header.
     */
    public interface HeaderProvider {
        long getHeaderId(int position);

        void bindHeader(View header, int position);
    }

    private final HeaderProvider provider;
    private final View header;
    private final StickyHeaderDrawer drawer = new StickyHeaderDrawer(new LinearOrientationProvider());
    private final Rect translation = new Rect();

    public StickyListHeadersDecoration(HeaderProvider provider, View header) {
        this.provider = provider;
        this.header = header;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Nothing is drawn when there are no children, or when the first child has no adapter
        // position.
        int position = parent.getChildCount() == 0 ? RecyclerView.NO_POSITION : parent.getChildAdapterPosition(parent.getChildAt(0));
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        provider.bindHeader(header, position);
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // The width is exact, and the height is unspecified with wrap content, so the header takes
        // its content's height.
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

        int top = parent.getPaddingTop();
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition != RecyclerView.NO_POSITION && provider.getHeaderId(childPosition) != provider.getHeaderId(position)) {
                // Example: with a top padding of 0 and a 40 px header, a row with another header
                // at top 25 gives -15, so the header shifts 15 px up. A row at 60 leaves it at 0.
                top = Math.min(top, child.getTop() - header.getHeight());
                break;
            }
        }
        translation.set(parent.getPaddingLeft(), top, 0, 0);
        drawer.draw(parent, c, header, translation);
    }
}
