/*
 * Styles a chat bubble with brand colours, a brand stroke and the brand logo as avatar, and shows
 * its text with optional clickable links. The constructor finds the avatar view before it calls
 * applyBrandStyle, because that method sets the avatar's image. The accessibility description
 * joins an agent label, the message text, a received label and the timestamp.
 */
package com.evdedex.infra.messaging_ui.view.adapter.viewholder;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;

import com.evdedex.infra.messaging_ui.R;
import com.evdedex.infra.ui.view.adapter.viewholder.BaseViewHolder;
import com.evdedex.infra.ui.view.style.ViewStyler;

public class BrandBubbleViewHolder extends BaseViewHolder {

    private ImageView avatar;

    public BrandBubbleViewHolder(View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.lpui_brand_bubbleAvatar);
        applyBrandStyle();
    }

    public void applyBrandStyle() {
        // getDimension returns pixels, so dividing by density turns the width back into dp before
        // rounding. For example, a 2dp dimension on a density 3.0 screen reads as 6.0px, and 6.0 /
        // 3.0 = 2.0, so 2 is passed.
        ViewStyler.setStroke(messageText, R.color.brand_bubble_stroke_color, Math.round(messageText.getResources().getDimension(R.dimen.brand_bubble_stroke_width) / messageText.getResources().getDisplayMetrics().density));
        ViewStyler.setGradientColor(messageText, R.color.brand_bubble_background_color);
        ViewStyler.setTextColorRes(messageText, R.color.brand_bubble_message_text_color);
        ViewStyler.setTextColorRes(timestampText, R.color.brand_bubble_timestamp_text_color);
        ViewStyler.setLinkTextColorRes(messageText, R.color.brand_bubble_message_link_text_color);
        avatar.setImageResource(R.drawable.lp_messaging_ui_brand_logo);
    }

    public void setTextWithLinks(String text, boolean enableLinks) {
        // Set the TV movement method.
        messageText.setLinksClickable(enableLinks);
        // Links are added only after setText, so they are found in the new text. With links off,
        // the text is set plainly and links are marked not clickable.
        if (enableLinks) {
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            setText(text);
            addLinks(messageText);
        } else {
            setText(text);
        }
    }

    @Override
    public void updateContentDescription() {
        Context context = getContext();
        if (context != null) {
            String agentButtonContentDescription = context.getResources().getString(R.string.lp_accessibility_agent);
            String receivedContentDescription = context.getResources().getString(R.string.lp_accessibility_received);
            // With no context, nothing is set. The result has the form "<agent label>: Hello,
            // <received label> <timestamp>".
            setContentDescription(agentButtonContentDescription + ": " + messageText.getText().toString() + ", " + receivedContentDescription + " " + timestamp);
        }
    }
}
