package com.evdedex.infra.ui.view.adapter.viewholder;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.infra.ui.R;
import com.evdedex.messaging.model.ChatMessage;

import java.util.Date;

/**
 * A row of the conversation: the message text and the time it was sent, with the row's
 * accessibility description.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    protected TextView messageText;
    protected TextView timestampText;
    protected String timestamp;

    public BaseViewHolder(View itemView) {
        super(itemView);
        messageText = itemView.findViewById(R.id.lpui_message_text);
        // The timestamp view may be absent from a row's layout; it is null-checked before use.
        timestampText = itemView.findViewById(R.id.lpui_message_timestamp);
    }

    /**
     * Binds the message's time; subclasses add what else the message and the extras hold.
     */
    public void applyChanges(Bundle extras, ChatMessage message) {
        // getTimeStamp is read as epoch milliseconds. The format follows the device's 12- or
        // 24-hour setting.
        timestamp = DateFormat.getTimeFormat(getContext()).format(new Date(message.getTimeStamp()));
        // The string stays in timestamp for subclasses even when the row shows no time.
        if (timestampText != null) {
            timestampText.setText(timestamp);
        }
    }

    public void setText(String text) {
        messageText.setText(text);
    }

    public void addLinks(TextView textView) {
        // Web addresses, e-mail addresses and phone numbers become tappable links.
        Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public void setContentDescription(String description) {
        itemView.setContentDescription(description);
    }

    public void updateStyle() {
    }

    /**
     * Each kind of row sets its own description, for example with setContentDescription.
     */
    public abstract void updateContentDescription();
}
