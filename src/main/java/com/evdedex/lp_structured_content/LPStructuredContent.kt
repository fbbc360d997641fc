/*
 * Exposes the structured content entry points by building one StructuredContentHandler at
 * construction and forwarding each call to it. Callers set a container with setContainer before
 * load, since the handler rejects loading without one.
 */
package com.evdedex.lp_structured_content

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import com.evdedex.lp_structured_content.logger.StructuredContentLog
import com.evdedex.lp_structured_content.ui.BubbleContext
import com.evdedex.lp_structured_content.ui.ElementActionHandler
import com.evdedex.lp_structured_content.ui.bubble.DimensionListener
import org.json.JSONObject

class LPStructuredContent (
    context: Context,
    globalListener: BubbleContext?,
    quickRepliesActionClickListener: ElementActionHandler?,
    structuredContentContainerOperations: DimensionListener?){

    /**
     * Built eagerly from the constructor arguments; every method below reaches it through a safe
     * call.
     */
    private var handler: StructuredContentHandler? = StructuredContentHandler(
        context,
        globalListener,
        quickRepliesActionClickListener,
        structuredContentContainerOperations
    )

    fun setContainer(layout: ConstraintLayout?) {
        handler?.setLayoutContainer(layout)
    }

    fun load(jsonObject: JSONObject?) {
        handler?.load(jsonObject)
    }

    /**
     * The result is nullable only because of the safe call on handler; the answer itself comes
     * from the parser.
     */
    fun isStructuredContentEmpty(jsonObject: JSONObject?): Boolean? {
        return handler?.isStructuredContentEmpty(jsonObject)
    }

    fun subscribeToLogs(structuredContentLog: StructuredContentLog) {
        handler?.subscribeToLogs(structuredContentLog)
    }
}
