package com.evdedex.infra.messaging_ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evdedex.infra.utils.MaskedMessage;
import com.evdedex.messaging.MessagingEngine;
import com.evdedex.messaging.command.SendMessageCommand;

/** The conversation screen of an account (EXTRA_BRAND_ID). */
public class ConversationActivity extends AppCompatActivity {

    public static final String EXTRA_BRAND_ID = "brand_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lp_conversation_title);
        MessagingEngine.getInstance().startWithIds(this, getIntent().getStringExtra(EXTRA_BRAND_ID), getIntent().getStringExtra(EXTRA_BRAND_ID));
    }

    /** Sends the text as a message of the screen's account. */
    public void send(String text) {
        String brandId = getIntent().getStringExtra(EXTRA_BRAND_ID);
        new SendMessageCommand(MessagingEngine.getInstance().getSession(), brandId, brandId, new MaskedMessage(text, text, text, false)).execute();
    }
}
