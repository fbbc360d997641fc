package com.evdedex.infra.messaging_ui.utils.markdownlink

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import androidx.annotation.ColorInt

/**
 * A markdown link of a message, `[title](url)`, and where it stands in the text.
 */
class MarkdownHyperlinkItem(val start: Int, val end: Int, val title: String, val url: String)

/**
 * Shows the markdown links of a message as their titles, clickable and in the link colour.
 */
object MarkdownLinkFormatter {

    /**
     * The title is one or more characters other than ']', and the url has no ')' or whitespace. So
     * "[a](b c)" is not a link.
     */
    private val LINK = Regex("\\[([^\\]]+)]\\(([^)\\s]+)\\)")

    fun parseHyperlinks(text: String): List<MarkdownHyperlinkItem> =
        LINK.findAll(text).map { MarkdownHyperlinkItem(it.range.first, it.range.last + 1, it.groupValues[1], it.groupValues[2]) }.toList()

    /**
     * Links must be ascending and non-overlapping, as parseHyperlinks returns them. Otherwise the
     * copy between links would have start after end.
     */
    fun formatText(text: String, links: List<MarkdownHyperlinkItem>, @ColorInt color: Int): CharSequence {
        val builder = SpannableStringBuilder()
        var last = 0
        for (link in links) {
            builder.append(text, last, link.start)
            val start = builder.length
            builder.append(link.title)
            // The spans cover only the title, and EXCLUSIVE_EXCLUSIVE keeps them from growing over
            // text appended after it.
            builder.setSpan(URLSpan(link.url), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            last = link.end
        }
        return builder.append(text, last, text.length)
    }
}
