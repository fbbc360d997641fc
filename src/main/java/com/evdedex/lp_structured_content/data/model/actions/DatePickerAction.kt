package com.evdedex.lp_structured_content.data.model.actions

import com.evdedex.lp_structured_content.data.visitor.StructuredContentElementCallback
import org.json.JSONObject

/**
 * Date picker action. Accepting a visitor has no effect.
 */
class DatePickerAction(val jsonObject: JSONObject) : ElementBase(jsonObject) {

    /**
     * Visitors are never called back for this action, whether null or not.
     */
    override fun accept(visitor: StructuredContentElementCallback?) {}
    override fun toString(): String = ""

}
