package com.evdedex.infra.messaging_ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.api.response.types.LegacyConversationStatus;
import com.evdedex.infra.InfraCore;
import com.evdedex.infra.callbacks.InitCallback;
import com.evdedex.messaging.ConversationInfo;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.MessagingEngine;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.model.DialogEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** An open conversation of a new brand in the hub's stores, with no server; the conversation screen opens over it. */
class OfflineConversation {

    /**
     * The hub is a process-wide singleton, so a random brand keeps each instance's stores apart.
     */
    final String brand = "brand-" + UUID.randomUUID();
    final String dialog = "dialog-" + brand;
    final MessagingComponents components;
    ConversationActivity screen;
    RecyclerView list;

    OfflineConversation() {
        InfraCore.instance.init(RuntimeEnvironment.getApplication());
        // The start's outcome is ignored; the session is read right after the start call.
        MessagingEngine.getInstance().start(RuntimeEnvironment.getApplication(), new ConversationInfo("app-1", null, brand, null), new InitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
            }
        });
        components = MessagingEngine.getInstance().getSession();
        // The dialog is OPEN, and messages stored under dialog belong to it.
        components.dialogs.addDialog(new DialogEntity(brand, brand, "conversation-" + brand, dialog, LegacyConversationStatus.OPEN));
    }

    long store(ChatMessage message) {
        // Returns the stored row's id, which file entries use to attach to the message.
        return components.messages.addMessage(message, true).executeSync();
    }

    void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class).putExtra(ConversationActivity.EXTRA_BRAND_ID, brand);
        // setup() runs the activity through create, start and resume before the list is read.
        screen = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        list = screen.findViewById(R.id.lpui_conversation_list);
        // Settles so that the first load's rows are on screen before a test checks them.
        settle();
    }

    /**
     * Lets the store's query and the list's update run, twice: a write queued before the first
     * query may queue the screen's reload after it.
     */
    void settle() {
        for (int i = 0; i < 2; i++) {
            components.messages.getMessages(brand).executeSync();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The stored messages of the brand, in order. */
    List<ChatMessage> messages() {
        // A copy, in the order of the store's result.
        return new ArrayList<>(components.messages.getMessages(brand).executeSync().values());
    }
}
