/*
 * Drives the conversation screen under Robolectric through an OfflineConversation harness. Each
 * test stores agent messages, opens the screen, and finds views by walking rows of the
 * RecyclerView for their TextViews. Buttons are tapped by clicking a TextView's parent, then
 * settle() runs the posted work so that sent messages or started activities can be checked. The
 * tests cover card rendering, the publishText, link and datePicker actions, and quick replies.
 * lastMessage() takes the final entry of chat.messages(), so what a tap sent is checked by its
 * position at the end of the conversation.
 */
package com.evdedex.infra.messaging_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.evdedex.callbacks.EvdeDexListener;
import com.evdedex.conversation.data.ContentType;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.StructuredContentViewHolder;
import com.evdedex.infra.utils.CryptoVersion;
import com.evdedex.lpdatepicker.DatePickerActivity;
import com.evdedex.messaging.model.ChatMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The agent's structured content in the conversation screen, and its actions.
 */
@RunWith(RobolectricTestRunner.class)
public class StructuredContentScreenTest {

    /**
     * Single-quoted JSON, which org.json reads leniently. It describes a vertical card with one
     * text and three buttons. Each button exercises a different action: publishText with metadata
     * id B1, a link with no metadata, and a datePicker in range mode with metadata id D1.
     */
    private static final String CARD = "{'type':'vertical','elements':[{'type':'text','text':'Pick one'},"
            + "{'type':'button','title':'Buy','click':{'metadata':[{'id':'B1'}],'actions':[{'type':'publishText','text':'I buy'}]}},"
            + "{'type':'button','title':'Site','click':{'actions':[{'type':'link','uri':'https://example.com/x'}]}},"
            + "{'type':'button','title':'When','click':{'metadata':[{'id':'D1'}],'actions':[{'type':'datePicker','mode':'range'}]}}]}";

    /**
     * JUnit builds a new test instance per test, so each test starts from its own empty
     * conversation.
     */
    private final OfflineConversation chat = new OfflineConversation();

    /** Stores an agent's message as the receive side does (text/structured-content), or as a campaign's. */
    private void store(String json, boolean received) {
        // A received message is stored as AGENT with the structured-content mime type. Otherwise
        // it is stored as AGENT_STRUCTURED_CONTENT with the plain-text mime type, the form the
        // method's comment gives for a campaign's message.
        chat.store(new ChatMessage("agent", json, System.currentTimeMillis(), chat.dialog, UUID.randomUUID().toString(),
                received ? ChatMessage.MessageSource.AGENT : ChatMessage.MessageSource.AGENT_STRUCTURED_CONTENT, ChatMessage.MessageState.RECEIVED,
                1, received ? ContentType.text_structured_content.getMimeType() : ContentType.text_plain.getMimeType(), CryptoVersion.NONE));
    }

    /**
     * Collects TextViews depth-first in child order, so the collected texts follow the order of
     * the view tree.
     */
    private static void texts(View view, List<TextView> found) {
        if (view instanceof TextView) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), found);
        }
    }

    private static List<String> textsOf(View view) {
        List<TextView> views = new ArrayList<>();
        texts(view, views);
        List<String> texts = new ArrayList<>();
        for (TextView v : views) texts.add(v.getText().toString());
        return texts;
    }

    /** Taps the card's button with this title. */
    private void tap(String title) {
        List<TextView> views = new ArrayList<>();
        texts(chat.list, views);
        for (TextView v : views) {
            // The click goes to the TextView's parent, not the TextView itself. Every TextView
            // whose text equals the title is matched, so a repeated title would be clicked more
            // than once.
            if (v.getText().toString().equals(title)) ((View) v.getParent()).performClick();
        }
        // Lets work posted by the click run, so the assertions after a tap see its outcome.
        chat.settle();
    }

    private ChatMessage lastMessage() {
        ChatMessage last = null;
        // Walks to the end of the list; returns null if the conversation holds no messages.
        for (ChatMessage message : chat.messages()) last = message;
        return last;
    }

    @Test
    public void cardShowsItsViewsAndAButtonPublishesItsText() {
        // Stored first so that the unparseable content takes adapter position 0 and the card takes
        // position 1.
        store("{\"type\":\"unknown\"}", false);
        store(CARD, true);
        chat.open();

        // The content that the parser refuses leaves its row empty.
        assertTrue(chat.list.findViewHolderForAdapterPosition(0) instanceof StructuredContentViewHolder);
        assertEquals(List.of(), textsOf(chat.list.findViewHolderForAdapterPosition(0).itemView));
        assertEquals(List.of("Pick one", "Buy", "Site", "When"), textsOf(chat.list.findViewHolderForAdapterPosition(1).itemView));

        tap("Buy");

        ChatMessage sent = lastMessage();
        assertEquals(ChatMessage.MessageSource.CONSUMER, sent.getMessageType());
        assertEquals("I buy", sent.getText());
        assertEquals("[{\"id\":\"B1\"}]", sent.getMetadata());
        // The consumer's new message is shown as the last row of the adapter.
        assertTrue(textsOf(chat.list.findViewHolderForAdapterPosition(chat.list.getAdapter().getItemCount() - 1).itemView).contains("I buy"));
    }

    @Test
    public void linkReachesTheHostAndOpensTheUri() {
        List<String> links = new ArrayList<>();
        // The delegate records every link URI that reaches the host, so the test can check that
        // exactly one arrived.
        chat.components.callbacks.setDelegate(new EvdeDexListener.EvdeDexListenerAdapter() {
            @Override
            public void onStructuredContentLinkClicked(String uri) {
                links.add(uri);
            }
        });
        store(CARD, true);
        chat.open();

        tap("Site");

        assertEquals(List.of("https://example.com/x"), links);
        // Besides telling the host, the screen starts an ACTION_VIEW intent carrying the same URI.
        Intent view = shadowOf(chat.screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/x", view.getDataString());
    }

    @Test
    public void datePickerPublishesThePickedRangeAndCloseSendsNothing() throws Exception {
        store(CARD, true);
        chat.open();

        tap("When");
        Intent picker = shadowOf(chat.screen).getNextStartedActivity();
        assertEquals(DatePickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("range", new JSONObject(picker.getStringExtra(DatePickerActivity.EXTRA_ACTION)).getString("mode"));
        // A cancelled picker returns no data. The last message is still the agent's card, so
        // nothing was published.
        shadowOf(chat.screen).receiveResult(picker, Activity.RESULT_CANCELED, null);
        chat.settle();
        assertEquals(ChatMessage.MessageSource.AGENT, lastMessage().getMessageType());

        tap("When");
        picker = shadowOf(chat.screen).getNextStartedActivity();
        // start and end are in seconds, and end is three days later (3 × 86,400 s). The expected
        // text multiplies both by 1000 because Date takes milliseconds.
        long start = 1_800_000_000L;
        long end = start + 3 * 86_400L;
        shadowOf(chat.screen).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(DatePickerActivity.EXTRA_START_DATE, start).putExtra(DatePickerActivity.EXTRA_END_DATE, end));
        chat.settle();

        java.text.DateFormat format = DateFormat.getDateFormat(chat.screen);
        // The published text is both dates in the device locale's short date format, joined by " -
        // ". The click's metadata id D1 travels with it.
        assertEquals(format.format(new Date(start * 1000)) + " - " + format.format(new Date(end * 1000)), lastMessage().getText());
        assertEquals("[{\"id\":\"D1\"}]", lastMessage().getMetadata());
    }

    @Test
    public void quickRepliesShowAboveTheInputUntilOneIsUsed() {
        // Stored through the campaign path (received is false), with two buttons to a row.
        store("{'type':'quickReplies','buttonsPerRow':2,'elements':["
                + "{'type':'button','title':'Yes','click':{'actions':[{'type':'publishText','text':'yes'}]}},"
                + "{'type':'button','title':'No','click':{'actions':[{'type':'publishText','text':'no'}]}}]}", false);
        chat.open();

        ViewGroup quickReplies = chat.screen.findViewById(R.id.lpui_conversation_quick_replies);
        assertEquals(View.VISIBLE, quickReplies.getVisibility());
        assertEquals(List.of("Yes", "No"), textsOf(quickReplies));
        // The quick replies go to the container above the input, and their conversation row shows
        // no text.
        assertEquals(List.of(), textsOf(chat.list.findViewHolderForAdapterPosition(0).itemView));

        List<TextView> buttons = new ArrayList<>();
        texts(quickReplies, buttons);
        // The first collected TextView is the "Yes" button.
        buttons.get(0).performClick();
        chat.settle();

        // After one reply is used, the container is hidden and all its buttons are removed.
        assertEquals(View.GONE, quickReplies.getVisibility());
        assertEquals(0, quickReplies.getChildCount());
        assertEquals("yes", lastMessage().getText());
    }
}
