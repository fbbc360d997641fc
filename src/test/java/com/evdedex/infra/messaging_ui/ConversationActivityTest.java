/*
 * Robolectric tests of ConversationActivity over the stores of an OfflineConversation. Each test
 * stores messages, files or dialogs and opens the screen. It settles the store query and the main
 * looper, then checks which view holder type each adapter position gets and what that holder
 * shows. Helpers build a ChatMessage in the conversation's dialog with a random event id, fetch
 * the holder at an adapter position, and read a TextView's text by id. Other tests cover empty
 * input and a call invitation broadcast.
 */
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

import com.evdedex.conversation.data.ContentType;
import com.evdedex.infra.database.model.files.LoadStatus;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.AmsAgentMarkdownHyperlinkViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.AmsAgentViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.BrandBubbleViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.CallInviteViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.ConsumerBubbleViewHolder;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.FileViewHolder;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.model.FileEntry;
import com.evdedex.infra.utils.CryptoVersion;
import com.evdedex.infra.utils.LocalBroadcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The conversation screen over the account's stored messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    /**
     * Each test gets a new instance, and with it its own brand and dialog.
     */
    private final OfflineConversation chat = new OfflineConversation();

    private ChatMessage message(String text, ChatMessage.MessageSource source, ChatMessage.MessageState state) {
        // A random event id per message keeps the messages stored by one test distinct.
        return new ChatMessage("someone", text, System.currentTimeMillis(), chat.dialog, UUID.randomUUID().toString(), source, state, CryptoVersion.NONE);
    }

    private RecyclerView.ViewHolder row(int position) {
        // This returns null when the position has no bound view, so the caller's instanceof check
        // then fails.
        return chat.list.findViewHolderForAdapterPosition(position);
    }

    private String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheWelcomeBubble() {
        long now = System.currentTimeMillis();
        // The welcome message goes into a dummy dialog with sequence -4. Its event id is the time
        // followed by _-4, and the screen must show it as its last row.
        chat.components.dialogs.createDummyDialog(chat.brand, "WELCOME_CONVERSATION_ID", "KEY_WELCOME_DIALOG_ID", -4, now);
        ChatMessage welcome = new ChatMessage("", "Welcome to " + chat.brand, now, "KEY_WELCOME_DIALOG_ID", now + "_-4",
                ChatMessage.MessageSource.BRAND, ChatMessage.MessageState.RECEIVED, CryptoVersion.NONE);
        welcome.setSequence(-4);
        // executeSync waits for the write, so the screen finds the message when it opens.
        chat.components.messages.addMessage(welcome, true).executeSync();

        chat.open();

        // The welcome bubble is expected at the last adapter position.
        RecyclerView.ViewHolder last = row(chat.list.getAdapter().getItemCount() - 1);
        assertTrue(last instanceof BrandBubbleViewHolder);
        assertEquals("Welcome to " + chat.brand, text(last, R.id.lpui_message_text));
    }

    @Test
    public void ownMessageShowsItsStateAsTheStoreChangesIt() {
        ChatMessage sent = message("hello", ChatMessage.MessageSource.CONSUMER, ChatMessage.MessageState.PENDING);
        chat.store(sent);
        chat.open();
        assertTrue(row(0) instanceof ConsumerBubbleViewHolder);
        assertEquals("hello", text(row(0), R.id.lpui_message_text));
        // A PENDING message shows as Sending. Changing its state to RECEIVED in the store must
        // turn the same row into Sent.
        assertEquals("Sending", text(row(0), R.id.lpui_message_status));

        chat.components.messages.updateState(sent.getEventId(), ChatMessage.MessageState.RECEIVED);
        // Settling lets the store's change reach the list before the status is read again.
        chat.settle();

        assertEquals("Sent", text(row(0), R.id.lpui_message_status));
    }

    @Test
    public void agentRepliesAppearWithTheirLinks() {
        // The screen opens before any messages are stored, so these rows arrive through the list's
        // updates.
        chat.open();

        chat.store(message("How can I help?", ChatMessage.MessageSource.AGENT, ChatMessage.MessageState.RECEIVED));
        chat.store(message("See [the guide](https://example.com/guide)", ChatMessage.MessageSource.AGENT, ChatMessage.MessageState.RECEIVED));
        chat.settle();

        assertEquals(2, chat.list.getAdapter().getItemCount());
        assertTrue(row(0) instanceof AmsAgentViewHolder);
        assertEquals("How can I help?", text(row(0), R.id.lpui_message_text));
        // A markdown link gets its own holder and shows only the label, so the bracketed link
        // becomes "See the guide".
        assertTrue(row(1) instanceof AmsAgentMarkdownHyperlinkViewHolder);
        assertEquals("See the guide", text(row(1), R.id.lpui_message_text));
    }

    @Test
    public void fileRowShowsItsThumbnail() {
        // A consumer document message of the hosted file type. store returns its row id, which the
        // file table entry below points to.
        ChatMessage file = new ChatMessage("consumer", "", System.currentTimeMillis(), chat.dialog, "file-" + chat.brand,
                ChatMessage.MessageSource.CONSUMER_DOCUMENT, ChatMessage.MessageState.RECEIVED, -1, ContentType.hosted_file.getMimeType(), CryptoVersion.NONE);
        long rowId = chat.store(file);
        // A PDF file entry marked COMPLETED must make the row show the PDF thumbnail drawable.
        chat.components.fileTable.addFileAsync(rowId, new FileEntry("PDF", null, "/files/guide.pdf", "swift/guide.pdf", LoadStatus.COMPLETED)).executeSync();

        chat.open();

        assertTrue(row(0) instanceof FileViewHolder);
        ImageView image = row(0).itemView.findViewById(R.id.lpui_message_image);
        // The drawable's shadow gives the resource id it was created from.
        assertEquals(R.drawable.lp_pdf_thumbnail, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEmptyInputSendsNothing() {
        chat.open();
        ((EditText) chat.screen.findViewById(R.id.lpui_conversation_input)).setText("");

        chat.screen.findViewById(R.id.lpui_conversation_send).performClick();
        chat.settle();

        // Neither the store nor the list gets a message.
        assertEquals(0, chat.components.messages.getMessages(chat.brand).executeSync().size());
        assertEquals(0, chat.list.getAdapter().getItemCount());
    }

    @Test
    public void callInvitationShowsAndItsDeclineIsBroadcast() {
        chat.open();
        List<Intent> sent = new ArrayList<>();
        // This receiver catches the broadcast that the decline must send.
        LocalBroadcastManager.getInstance(chat.screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("BROADCAST_COBROWSE_WEBVIEW"));
        Bundle invitation = new Bundle();
        invitation.putString("message", "{\"dialogId\":\"call-1\",\"mode\":\"video\",\"sessionState\":\"active\","
                + "\"notificationKey\":\"invited\",\"callLink\":\"https://call.example/1\"}");

        // The invitation arrives as a local broadcast whose message extra is the call's JSON, and
        // idling the main looper delivers it.
        LocalBroadcast.sendBroadcast("LPMessagingDialog\\COBROWSE", invitation);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row(0) instanceof CallInviteViewHolder);
        // The video mode shows as a video call invitation.
        assertEquals("Video call invitation", text(row(0), R.id.message_text));
        row(0).itemView.findViewById(R.id.btn_reject).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The decline carries the action declineCall and the invitation's callLink as its url.
        assertEquals("declineCall", sent.get(0).getStringExtra("action"));
        assertEquals("https://call.example/1", sent.get(0).getStringExtra("url"));
    }
}
