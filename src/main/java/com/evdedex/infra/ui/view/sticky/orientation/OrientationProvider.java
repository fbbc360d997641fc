package com.evdedex.infra.ui.view.sticky.orientation;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Interface which provides orientation of the RecyclerView
 */
public interface OrientationProvider {

    /**
     * Get orientation from RecyclerView.
     *
     * @param recyclerView the RecyclerView
     */
    int getOrientation(RecyclerView recyclerView);

    /**
     * Is reverse layout flag value from RecyclerView.
     *
     * @param recyclerView the RecyclerView
     */
    boolean isReverseLayout(RecyclerView recyclerView);
}
