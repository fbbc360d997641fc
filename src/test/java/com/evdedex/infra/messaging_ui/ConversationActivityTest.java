package com.evdedex.infra.messaging_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.api.response.types.LegacyConversationStatus;
import com.evdedex.conversation.data.ContentType;
import com.evdedex.infra.InfraCore;
import com.evdedex.infra.callbacks.InitCallback;
import com.evdedex.infra.database.model.files.LoadStatus;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.AmsAgentMarkdownHyperlinkViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.AmsAgentViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.BrandBubbleViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.CallInviteViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.ConsumerBubbleViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.FileViewHolder;
import com.evdedex.messaging.ConversationInfo;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.MessagingEngine;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.model.DialogEntity;
import com.evdedex.messaging.model.FileEntry;
import com.evdedex.infra.utils.CryptoVersion;
import com.evdedex.infra.utils.LocalBroadcast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The conversation screen over the account's stored messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    private final String brand = "brand-" + UUID.randomUUID();
    private final String dialog = "dialog-" + brand;
    private MessagingComponents components;
    private ConversationActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() {
        InfraCore.instance.init(RuntimeEnvironment.getApplication());
        MessagingEngine.getInstance().start(RuntimeEnvironment.getApplication(), new ConversationInfo("app-1", null, brand, null), new InitCallback() {
            @Override
            public void a() {
            }

            @Override
            public void a(Exception e) {
            }
        });
        components = MessagingEngine.getInstance().getSession();
        components.dialogs.addDialog(new DialogEntity(brand, brand, "conversation-" + brand, dialog, LegacyConversationStatus.OPEN));
    }

    private long store(ChatMessage message) {
        return components.messages.addMessage(message, true).executeSync();
    }

    private ChatMessage message(String text, ChatMessage.MessageSource source, ChatMessage.MessageState state) {
        return new ChatMessage("someone", text, System.currentTimeMillis(), dialog, UUID.randomUUID().toString(), source, state, CryptoVersion.NONE);
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class);
        intent.putExtra(ConversationActivity.EXTRA_BRAND_ID, brand);
        screen = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        list = screen.findViewById(R.id.lpui_conversation_list);
        settle();
    }

    /** Lets the store's query and the list's update run. */
    private void settle() {
        components.messages.getMessages(brand).executeSync();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView.ViewHolder row(int position) {
        return list.findViewHolderForAdapterPosition(position);
    }

    private String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheWelcomeBubble() {
        long now = System.currentTimeMillis();
        components.dialogs.createDummyDialog(brand, "WELCOME_CONVERSATION_ID", "KEY_WELCOME_DIALOG_ID", -4, now);
        ChatMessage welcome = new ChatMessage("", "Welcome to " + brand, now, "KEY_WELCOME_DIALOG_ID", now + "_-4",
                ChatMessage.MessageSource.BRAND, ChatMessage.MessageState.RECEIVED, CryptoVersion.NONE);
        welcome.setSequence(-4);
        components.messages.addMessage(welcome, true).executeSync();

        open();

        RecyclerView.ViewHolder last = row(list.getAdapter().getItemCount() - 1);
        assertTrue(last instanceof BrandBubbleViewHolder);
        assertEquals("Welcome to " + brand, text(last, R.id.lpui_message_text));
    }

    @Test
    public void ownMessageShowsItsStateAsTheStoreChangesIt() {
        ChatMessage sent = message("hello", ChatMessage.MessageSource.CONSUMER, ChatMessage.MessageState.PENDING);
        store(sent);
        open();
        assertTrue(row(0) instanceof ConsumerBubbleViewHolder);
        assertEquals("hello", text(row(0), R.id.lpui_message_text));
        assertEquals("Sending", text(row(0), R.id.lpui_message_status));

        components.messages.updateState(sent.getEventId(), ChatMessage.MessageState.RECEIVED);
        settle();

        assertEquals("Sent", text(row(0), R.id.lpui_message_status));
    }

    @Test
    public void agentRepliesAppearWithTheirLinks() {
        open();

        store(message("How can I help?", ChatMessage.MessageSource.AGENT, ChatMessage.MessageState.RECEIVED));
        store(message("See [the guide](https://example.com/guide)", ChatMessage.MessageSource.AGENT, ChatMessage.MessageState.RECEIVED));
        settle();

        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(row(0) instanceof AmsAgentViewHolder);
        assertEquals("How can I help?", text(row(0), R.id.lpui_message_text));
        assertTrue(row(1) instanceof AmsAgentMarkdownHyperlinkViewHolder);
        assertEquals("See the guide", text(row(1), R.id.lpui_message_text));
    }

    @Test
    public void fileRowShowsItsThumbnail() {
        ChatMessage file = new ChatMessage("consumer", "", System.currentTimeMillis(), dialog, "file-" + brand,
                ChatMessage.MessageSource.CONSUMER_DOCUMENT, ChatMessage.MessageState.RECEIVED, -1, ContentType.hosted_file.getMimeType(), CryptoVersion.NONE);
        long rowId = store(file);
        components.fileTable.addFileAsync(rowId, new FileEntry("PDF", null, "/files/guide.pdf", "swift/guide.pdf", LoadStatus.COMPLETED)).executeSync();

        open();

        assertTrue(row(0) instanceof FileViewHolder);
        ImageView image = row(0).itemView.findViewById(R.id.lpui_message_image);
        assertEquals(R.drawable.lp_pdf_thumbnail, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEmptyInputSendsNothing() {
        open();
        ((EditText) screen.findViewById(R.id.lpui_conversation_input)).setText("");

        screen.findViewById(R.id.lpui_conversation_send).performClick();
        settle();

        assertEquals(0, components.messages.getMessages(brand).executeSync().size());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void callInvitationShowsAndItsDeclineIsBroadcast() {
        open();
        List<Intent> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("BROADCAST_COBROWSE_WEBVIEW"));
        Bundle invitation = new Bundle();
        invitation.putString("message", "{\"dialogId\":\"call-1\",\"mode\":\"video\",\"sessionState\":\"active\","
                + "\"notificationKey\":\"invited\",\"callLink\":\"https://call.example/1\"}");

        LocalBroadcast.sendBroadcast("LPMessagingDialog\\COBROWSE", invitation);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row(0) instanceof CallInviteViewHolder);
        assertEquals("Video call invitation", text(row(0), R.id.message_text));
        row(0).itemView.findViewById(R.id.btn_reject).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("declineCall", sent.get(0).getStringExtra("action"));
        assertEquals("https://call.example/1", sent.get(0).getStringExtra("url"));
    }
}
