/*
 * Parses structured content JSON into an element tree and turns it into views inside a
 * ConstraintLayout container. The container and the parsed element live in the
 * StructuredContentState singleton, so every handler instance shares them. The handler also acts
 * as the BubbleOptions given to ViewBuilderVisitor, which lets the built views call back
 * onChangeContainerSize to resize the container.
 */
package com.evdedex.lp_structured_content

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import com.evdedex.lp_structured_content.data.parsers.StructuredContentParser
import com.evdedex.lp_structured_content.logger.Logger
import com.evdedex.lp_structured_content.logger.StructuredContentLog
import com.evdedex.lp_structured_content.ui.BubbleContext
import com.evdedex.lp_structured_content.ui.ElementActionHandler
import com.evdedex.lp_structured_content.ui.bubble.BubbleOptions
import com.evdedex.lp_structured_content.ui.bubble.DimensionListener
import com.evdedex.lp_structured_content.ui.bubble.ViewBuilderVisitor
import org.json.JSONObject

class StructuredContentHandler (
    private val context: Context,
    private val globalListener: BubbleContext?,
    private val quickRepliesActionClickListener: ElementActionHandler?,
    private val structuredContentContainerOperations: DimensionListener?
) : BubbleOptions {

    fun setLayoutContainer(layout: ConstraintLayout?) {
        StructuredContentState.structuredContentContainer = layout
    }

    /**
     * The container check sits outside the try block, so a missing container throws to the caller,
     * while parse or build failures are only logged. Each successful call adds another view to the
     * container and leaves earlier ones in place.
     */
    fun load(jsonObject: JSONObject?) {
        //check if existing layout container is set
        if (StructuredContentState.structuredContentContainer == null)
            throw IllegalArgumentException("Cannot load Structured Content data. Missing layout container")

        try {
            //parse json to StructuredContentElement
            StructuredContentState.structuredContentElement = StructuredContentParser.parse(jsonObject)

            val viewBuilderVisitor =
                ViewBuilderVisitor(context, globalListener, structuredContentContainerOperations, this)

            quickRepliesActionClickListener?.let {
                viewBuilderVisitor.setClickListener(it)
            }

            // The visitor walks the element tree and fills its own container, which is attached to
            // the shared layout only after the walk finishes.
            StructuredContentState.structuredContentElement?.accept(viewBuilderVisitor)

            //add structured content container view to root layout
            StructuredContentState.structuredContentContainer?.addView(viewBuilderVisitor.container)
            structuredContentContainerOperations?.onLayoutChanged()
        } catch (e: Exception) {
            Logger.error(
                TAG,
                "Failed to load structured content: $e"
            )
        }
    }

    fun isStructuredContentEmpty(jsonObject: JSONObject?): Boolean {
        return StructuredContentParser.isStructuredContentEmpty(jsonObject)
    }

    fun subscribeToLogs(structuredContentLog: StructuredContentLog) {
        Logger.subscribe(structuredContentLog)
    }

    override fun onChangeContainerSize(percent: Float) {
        Logger.debug(
            TAG,
            "Setting up percent width of structured content container"
        )
        // Expects the container to be set and to carry ConstraintLayout.LayoutParams. For example,
        // a percent of 0.75f asks for three quarters of the parent width when the width is set to
        // match constraints.
        val param: ConstraintLayout.LayoutParams = StructuredContentState.structuredContentContainer?.layoutParams as ConstraintLayout.LayoutParams
        param.matchConstraintPercentWidth = percent
        StructuredContentState.structuredContentContainer?.requestLayout()
    }

    companion object {
        private const val TAG = "StructuredContentHandler"
    }
}
