/*
 * Shows an agent chat message whose markdown-style hyperlinks become styled, tappable links.
 * setMessageText keeps the raw text, parses its links with MarkdownLinkFormatter, then replaces
 * the plain text set by the superclass with the formatted result. getTextToCopy and
 * updateContentDescription both read state saved by setMessageText, so they reflect the most
 * recent non-null text.
 */
package com.evdedex.infra.messaging_ui.view.adapter.viewholder

import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.content.ContextCompat
import com.evdedex.infra.configuration.Configuration
import com.evdedex.infra.messaging_ui.R
import com.evdedex.infra.messaging_ui.utils.markdownlink.MarkdownHyperlinkItem
import com.evdedex.infra.messaging_ui.utils.markdownlink.MarkdownLinkFormatter

internal class AmsAgentMarkdownHyperlinkViewHolder(itemView: View) : AmsAgentViewHolder(itemView) {

    private var markdownFormatText = ""

    private var hyperlinkList:List<MarkdownHyperlinkItem> = arrayListOf()


    override fun setMessageText(text: String?, enabled: Boolean) {
        super.setMessageText(text, enabled)

        // A null text keeps the superclass's plain rendering, and the raw text and link list from
        // the previous binding stay in the fields.
        text?.let {
            markdownFormatText = it
            hyperlinkList = MarkdownLinkFormatter.parseHyperlinks(it)
            messageTextView.text = MarkdownLinkFormatter.formatText(it, hyperlinkList, ContextCompat.getColor(messageTextView.context,
                    R.color.agent_bubble_message_markdown_hyperlink_text_color))
            // Clickable spans only receive taps when the TextView has a LinkMovementMethod.
            messageTextView.movementMethod = LinkMovementMethod.getInstance()
        }
    }


    override fun getTextToCopy(): String {

        // When the flag is off, the copy is the raw text given to setMessageText, not the
        // formatted text shown on screen.
        return if(Configuration.getBoolean(R.bool.lp_markdown_hyperlink_copy_text_only)) super.getTextToCopy() else markdownFormatText
    }

    override fun updateContentDescription() {
        val actorTitle = context.resources.getString(R.string.lp_accessibility_agent)
        // The plural form is picked by link count, and the same count fills the placeholder, so
        // zero links still produce a phrase.
        val linkContentDescription = context.resources.getQuantityString(R.plurals.lp_accessibility_links, hyperlinkList.size, hyperlinkList.size)
        val receivedText = context.resources.getString(R.string.lp_accessibility_received)

        messageTextView.contentDescription = "${messageTextView.text}, $linkContentDescription, $receivedText $timeText"
        // An empty or null nickname becomes an empty string instead of being written into the copy
        // text.
        val agentNickNameToCopy = if (TextUtils.isEmpty(agentNickName)) "" else agentNickName
        val msgText = "${messageTextView.text}, $linkContentDescription $receivedText $timeText"
        setTextToCopy("$actorTitle $agentNickNameToCopy : $msgText")
    }
}
