/*
 * Binds the consumer's own text bubble: applyChanges turns the message state into a status label,
 * which is kept for the accessibility description and cleared by recycle when the holder is
 * reused. Subclasses can choose the error label through resolveErrorText.
 */
package com.evdedex.infra.messaging_ui.view.adapter.viewholder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdedex.infra.messaging_ui.R;
import com.evdedex.infra.ui.view.adapter.viewholder.BaseViewHolder;
import com.evdedex.infra.ui.view.style.ViewStyler;
import com.evdedex.messaging.model.ChatMessage;

/**
 * The consumer's own bubble, with the state of its delivery (sending, queued, sent or the error)
 * beside its time.
 */
public class ConsumerBubbleViewHolder extends BaseViewHolder {

    protected TextView statusTimeText;
    /**
     * Kept beside the shown status so that updateContentDescription can read it; empty until the
     * first applyChanges.
     */
    protected String statusLabel = "";
    private final TextView statusText;
    private final ChatMessage.MessageSource source;

    public ConsumerBubbleViewHolder(View itemView, ChatMessage.MessageSource source) {
        super(itemView);
        this.source = source;
        statusText = itemView.findViewById(R.id.lpui_message_status);
        // The status time is the base class's timestamp view under a second name.
        statusTimeText = timestampText;
        applyStyles();
    }

    public void applyStyles() {
        ViewStyler.setGradientColor(messageText, R.color.consumer_bubble_background_color);
        ViewStyler.setTextColorRes(messageText, R.color.consumer_bubble_message_text_color);
    }

    @Override
    public void applyChanges(Bundle extras, ChatMessage message) {
        // The base binding runs first, and the status label is set after it.
        super.applyChanges(extras, message);
        int label;
        switch (message.getMessageState()) {
            case PENDING:
                label = R.string.lpmessaging_ui_state_sending;
                break;
            case QUEUED:
                label = R.string.lpmessaging_ui_state_queued;
                break;
            case RECEIVED:
            case ACCEPT:
            case READ:
                label = R.string.lpmessaging_ui_state_sent;
                break;
            // Any other state, ERROR among them, asks resolveErrorText, which in this class always
            // gives the failed label.
            default:
                label = resolveErrorText(message, source);
                break;
        }
        statusLabel = getContext().getString(label);
        statusText.setText(statusLabel);
    }

    /**
     * A hook for subclasses; source is the one that the holder was created with.
     */
    protected int resolveErrorText(ChatMessage message, ChatMessage.MessageSource source) {
        return R.string.lpmessaging_ui_state_failed;
    }

    public void bindText(String text, boolean enableLinks) {
        setText(text);
        if (enableLinks) {
            addLinks(messageText);
        }
    }

    @Override
    public void updateContentDescription() {
        // Reads as the "you" label and a colon, then the text, then the status label and the time.
        setContentDescription(getContext().getString(R.string.lp_accessibility_you) + ": " + messageText.getText()
                + ", " + statusLabel + " " + statusTimeText.getText());
    }

    public void recycle() {
        statusLabel = "";
        statusText.setText(null);
    }
}
