/*
 * Binds an agent's text bubble, keeping the text that copying returns and building the
 * accessibility description from the agent label, the nickname, the text and the time.
 */
package com.evdedex.infra.messaging_ui.view.adapter.viewholder

import android.view.View
import android.widget.TextView
import com.evdedex.infra.messaging_ui.R
import com.evdedex.infra.ui.view.adapter.viewholder.BaseViewHolder

/**
 * An agent's text bubble: the message, the agent's nickname, and the text that copying the bubble
 * gives.
 */
open class AmsAgentViewHolder(itemView: View) : BaseViewHolder(itemView) {

    val messageTextView: TextView
        get() = messageText

    val timeText: String?
        get() = timestamp

    var agentNickName: String? = null

    /**
     * Empty until setMessageText runs; a null text is kept as empty, and setTextToCopy may replace
     * it with other text.
     */
    private var copyText = ""

    open fun setMessageText(text: String?, enabled: Boolean) {
        setText(text)
        if (enabled) addLinks(messageText)
        copyText = text ?: ""
    }

    open fun getTextToCopy(): String = copyText

    fun setTextToCopy(text: String) {
        copyText = text
    }

    override fun updateContentDescription() {
        val actorTitle = context.resources.getString(R.string.lp_accessibility_agent)
        val receivedText = context.resources.getString(R.string.lp_accessibility_received)
        // A null nickname leaves an empty gap after the agent label.
        messageText.contentDescription = "$actorTitle ${agentNickName ?: ""}: ${messageText.text}, $receivedText $timeText"
    }
}
