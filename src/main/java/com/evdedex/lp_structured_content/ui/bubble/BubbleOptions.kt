/*
 * Callback interface that reports a container size change as a Float percentage.
 */
package com.evdedex.lp_structured_content.ui.bubble

interface BubbleOptions {
    fun onChangeContainerSize(percentage: Float)

}
