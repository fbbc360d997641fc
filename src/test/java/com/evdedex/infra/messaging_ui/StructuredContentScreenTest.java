package com.evdedex.infra.messaging_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.a.EvdeDexListener;
import com.evdedex.api.response.types.LegacyConversationStatus;
import com.evdedex.conversation.data.ContentType;
import com.evdedex.infra.InfraCore;
import com.evdedex.infra.callbacks.InitCallback;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.StructuredContentViewHolder;
import com.evdedex.infra.utils.CryptoVersion;
import com.evdedex.lpdatepicker.DatePickerActivity;
import com.evdedex.messaging.ConversationInfo;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.MessagingEngine;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.model.DialogEntity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The agent's structured content in the conversation screen, and its actions.
 */
@RunWith(RobolectricTestRunner.class)
public class StructuredContentScreenTest {

    private static final String CARD = "{'type':'vertical','elements':[{'type':'text','text':'Pick one'},"
            + "{'type':'button','title':'Buy','click':{'metadata':[{'id':'B1'}],'actions':[{'type':'publishText','text':'I buy'}]}},"
            + "{'type':'button','title':'Site','click':{'actions':[{'type':'link','uri':'https://example.com/x'}]}},"
            + "{'type':'button','title':'When','click':{'actions':[{'type':'datePicker','mode':'range','metadata':[{'id':'D1'}]}]}}]}";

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

    /** Stores an agent's message as the receive side does (text/structured-content), or as a campaign's. */
    private void store(String json, boolean received) {
        components.messages.addMessage(new ChatMessage("agent", json, System.currentTimeMillis(), dialog, UUID.randomUUID().toString(),
                received ? ChatMessage.MessageSource.AGENT : ChatMessage.MessageSource.AGENT_STRUCTURED_CONTENT, ChatMessage.MessageState.RECEIVED,
                1, received ? ContentType.text_structured_content.getMimeType() : ContentType.text_plain.getMimeType(), CryptoVersion.NONE), true).executeSync();
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class);
        intent.putExtra(ConversationActivity.EXTRA_BRAND_ID, brand);
        screen = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        list = screen.findViewById(R.id.lpui_conversation_list);
        settle();
    }

    private void settle() {
        components.messages.getMessages(brand).executeSync();
        shadowOf(Looper.getMainLooper()).idle();
    }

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
        texts(list, views);
        for (TextView v : views) {
            if (v.getText().toString().equals(title)) ((View) v.getParent()).performClick();
        }
        settle();
    }

    private ChatMessage lastMessage() {
        ChatMessage last = null;
        for (ChatMessage message : components.messages.getMessages(brand).executeSync().values()) last = message;
        return last;
    }

    @Test
    public void cardShowsItsViewsAndAButtonPublishesItsText() {
        store("{\"type\":\"scheduleSlotList\",\"slots\":[]}", false);
        store(CARD, true);
        open();

        // The content that the parser refuses leaves its row empty.
        assertTrue(list.findViewHolderForAdapterPosition(0) instanceof StructuredContentViewHolder);
        assertEquals(List.of(), textsOf(list.findViewHolderForAdapterPosition(0).itemView));
        assertEquals(List.of("Pick one", "Buy", "Site", "When"), textsOf(list.findViewHolderForAdapterPosition(1).itemView));

        tap("Buy");

        ChatMessage sent = lastMessage();
        assertEquals(ChatMessage.MessageSource.CONSUMER, sent.getMessageType());
        assertEquals("I buy", sent.getText());
        assertEquals("[{\"id\":\"B1\"}]", sent.getMetadata());
        assertTrue(textsOf(list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView).contains("I buy"));
    }

    @Test
    public void linkReachesTheHostAndOpensTheUri() {
        List<String> links = new ArrayList<>();
        components.callbacks.setDelegate(new EvdeDexListener.EvdeDexListenerAdapter() {
            @Override
            public void onStructuredContentLinkClicked(String uri) {
                links.add(uri);
            }
        });
        store(CARD, true);
        open();

        tap("Site");

        assertEquals(List.of("https://example.com/x"), links);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/x", view.getDataString());
    }

    @Test
    public void datePickerPublishesThePickedRangeAndCloseSendsNothing() throws Exception {
        store(CARD, true);
        open();

        tap("When");
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(DatePickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("range", new JSONObject(picker.getStringExtra(DatePickerActivity.EXTRA_ACTION)).getString("mode"));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(ChatMessage.MessageSource.AGENT, lastMessage().getMessageType());

        tap("When");
        picker = shadowOf(screen).getNextStartedActivity();
        long start = 1_800_000_000L;
        long end = start + 3 * 86_400L;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(DatePickerActivity.EXTRA_START_DATE, start).putExtra(DatePickerActivity.EXTRA_END_DATE, end));
        settle();

        java.text.DateFormat format = DateFormat.getDateFormat(screen);
        assertEquals(format.format(new Date(start * 1000)) + " - " + format.format(new Date(end * 1000)), lastMessage().getText());
        assertEquals("[{\"id\":\"D1\"}]", lastMessage().getMetadata());
    }

    @Test
    public void quickRepliesShowAboveTheInputUntilOneIsUsed() {
        store("{'type':'quickReplies','buttonsPerRow':2,'elements':["
                + "{'type':'button','title':'Yes','click':{'actions':[{'type':'publishText','text':'yes'}]}},"
                + "{'type':'button','title':'No','click':{'actions':[{'type':'publishText','text':'no'}]}}]}", false);
        open();

        ViewGroup quickReplies = screen.findViewById(R.id.lpui_conversation_quick_replies);
        assertEquals(View.VISIBLE, quickReplies.getVisibility());
        assertEquals(List.of("Yes", "No"), textsOf(quickReplies));
        assertEquals(List.of(), textsOf(list.findViewHolderForAdapterPosition(0).itemView));

        List<TextView> buttons = new ArrayList<>();
        texts(quickReplies, buttons);
        buttons.get(0).performClick();
        settle();

        assertEquals(View.GONE, quickReplies.getVisibility());
        assertEquals(0, quickReplies.getChildCount());
        assertEquals("yes", lastMessage().getText());
    }
}
