package com.evdedex.infra.ui.view.sticky.draw;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.infra.ui.view.sticky.calculation.DecorationRectHelper;
import com.evdedex.infra.ui.view.sticky.orientation.OrientationProvider;

/**
 * {@link StickyHeaderDrawer} is responsible to draw a previously measured and laid out header View
 */
public class StickyHeaderDrawer {

    /**
     * Reused on every draw so no Rect is allocated per frame; its contents are overwritten
     * whenever clipping applies.
     */
    private final Rect headerBounds = new Rect();
    private final OrientationProvider orientationProvider;
    private final DecorationRectHelper rectHelper;

    /**
     * Class constructor
     *
     * @param orientationProvider instance of {@link OrientationProvider} to query for
     *                            orientation (LinearOrientationProvider)
     * @param rectHelper          instance of {@link DecorationRectHelper} to help bounds
     *                            calculation
     */
    private StickyHeaderDrawer(OrientationProvider orientationProvider,
                               DecorationRectHelper rectHelper) {
        this.orientationProvider = orientationProvider;
        this.rectHelper = rectHelper;
    }

    /**
     * Class constructor
     *
     * @param orientationProvider instance of {@link OrientationProvider} to query for
     *                            orientation (LinearOrientationProvider)
     */
    public StickyHeaderDrawer(OrientationProvider orientationProvider) {
        this(orientationProvider, new DecorationRectHelper());
    }

    /**
     * Draw a previously measured and laid out header View.
     * Take into account the layout manager's clip to padding flag.
     * Translate Canvas by the given translation before drawing.
     *
     * @param recyclerView the RecyclerView
     * @param c            the canvas to where draw
     * @param headerView   the measured and laid out header View
     * @param translation  the translation to apply
     */
    public void draw(RecyclerView recyclerView, Canvas c, View headerView, Rect translation) {
        // The save/restore pair keeps the clip and translation from leaking into later drawing on
        // the same canvas.
        c.save();
        // Clips only when the layout manager clips to padding; otherwise the header may draw over
        // the padding. A layout manager must be set.
        if (recyclerView.getLayoutManager().getClipToPadding()) {
            calculateHeaderBounds(headerBounds, recyclerView, headerView);
            c.clipRect(headerBounds);
        }
        // Translating after clipping keeps the clip rect in RecyclerView coordinates, not header
        // coordinates.
        c.translate(translation.left, translation.top);
        headerView.draw(c);
        c.restore();
    }

    private void calculateHeaderBounds(Rect bounds, RecyclerView recyclerView, View header) {
        // bounds first receives the header's margins, then is replaced by the clip area
        rectHelper.initMargins(bounds, header);
        int orientation = orientationProvider.getOrientation(recyclerView);
        if (orientation == RecyclerView.VERTICAL) {
            // Vertical lists also trim the header's right margin from the right edge, e.g. width
            // 400, paddingRight 16, margin 8 gives right 376.
            bounds.set(recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingTop(),
                    recyclerView.getWidth() - recyclerView.getPaddingRight() - bounds.right,
                    recyclerView.getHeight() - recyclerView.getPaddingBottom());
        } else {
            // Horizontal lists trim the header's bottom margin from the bottom edge instead.
            bounds.set(recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingTop(),
                    recyclerView.getWidth() - recyclerView.getPaddingRight(),
                    recyclerView.getHeight() - recyclerView.getPaddingBottom() - bounds.bottom);
        }
    }
}
