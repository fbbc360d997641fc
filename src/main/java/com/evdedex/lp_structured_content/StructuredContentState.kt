/*
 * Holds the parsed element tree and the target container as process-wide state, which
 * StructuredContentHandler reads and writes.
 */
package com.evdedex.lp_structured_content

import androidx.constraintlayout.widget.ConstraintLayout
import com.evdedex.lp_structured_content.model.tree.node.StructuredContentElement

object StructuredContentState {
    var structuredContentElement: StructuredContentElement? = null
    var structuredContentContainer: ConstraintLayout? = null
}
