package com.evdedex.messaging;

import static com.evdedex.messaging.HostApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.auth.AuthType;
import com.evdedex.infra.messaging_ui.ConversationActivity;
import com.evdedex.infra.utils.MaskedMessage;
import com.evdedex.messaging.command.SendMessageWithURLCommand;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.stubs.server.Account;
import com.evdedex.stubs.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

/**
 * Sending from the conversation screen of a connected account, against the stand-in: the first
 * message opens a conversation and is published on it once the server has opened it.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {

    /** A new account each test, as the database outlives the test. */
    private final String brand = "brand-" + UUID.randomUUID();

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Account account;
    private ConversationActivity screen;
    private MessagingComponents session;

    @Before
    public void setUp() throws Exception {
        InfraCore.instance.init(context);
        MessagingEngine.instance = null;
        server = StubServer.start();
        account = server.register(brand);
        account.connectorId = "connector-1";
        screen = Robolectric.buildActivity(ConversationActivity.class, HostApp.showConversation(context, brand, AuthType.UN_AUTH)).setup().get();
        session = MessagingEngine.getInstance().getSession();
        await(() -> !server.messaging.sessions().isEmpty() && server.messaging.sessions().get(0).subscriptionId != null);
    }

    @After
    public void tearDown() throws InterruptedException {
        HostApp.logOut(context, brand, server);
    }

    @Test
    public void theFirstMessageOpensAConversationAndIsSentWithTheSequenceThatTheServerGave() throws Exception {
        String text = "hello from " + brand;
        screen.send(text);

        await(() -> account.conversations.size() == 1 && stateOf(text) == ChatMessage.MessageState.RECEIVED);
        String conversationId = account.conversations.keySet().iterator().next();
        JSONObject request = account.socketRequests.stream().filter(r -> "cm.ConsumerRequestConversation".equals(r.optString("type"))).findFirst().get();
        assertEquals(brand, request.getJSONObject("body").getString("brandId"));
        List<JSONObject> events = account.messages.get(conversationId);
        assertEquals(1, events.size());
        assertEquals(text, events.get(0).getJSONObject("event").getString("message"));
        try (Cursor message = message(text)) {
            assertEquals(conversationId, message.getString(message.getColumnIndexOrThrow("dialogId")));
            assertEquals(events.get(0).getString("eventId"), message.getString(message.getColumnIndexOrThrow("eventId")));
            assertEquals(0, message.getInt(message.getColumnIndexOrThrow("serverSequence")));
        }
    }

    @Test
    public void aMessageWithAUrlIsStoredAsItsPreviewAndPublishedAsTyped() throws Exception {
        String text = "see https://example.com/a";
        new SendMessageWithURLCommand(session, brand, brand, new MaskedMessage(text, text, text, false),
                "https://example.com/a", "Example", "An example", "https://example.com/a.png", "example.com").execute();

        await(() -> !account.messages.isEmpty() && account.messages.values().iterator().next().size() == 1);
        JSONObject published = account.messages.values().iterator().next().get(0);
        assertEquals(text, published.getJSONObject("event").getString("message"));
        assertEquals("text/plain", published.getJSONObject("event").getString("contentType"));
        try (Cursor message = session.messages.getTable().query(null, "eventId=?", new String[]{published.getString("eventId")}, null, null, null)) {
            assertTrue(message.moveToFirst());
            JSONObject stored = new JSONObject(message.getString(message.getColumnIndexOrThrow("text"))).getJSONObject("message_with_url");
            assertEquals(text, stored.getString("original_message"));
            assertEquals("https://example.com/a", stored.getString("original_url_to_parse"));
            assertEquals("Example", stored.getString("title"));
            assertEquals("An example", stored.getString("description"));
            assertEquals("https://example.com/a.png", stored.getString("image_url"));
            assertEquals("example.com", stored.getString("site_name_url_to_parse"));
            assertEquals(ChatMessage.MessageSource.CONSUMER_URL.ordinal(), message.getInt(message.getColumnIndexOrThrow("messageType")));
        }
    }

    @Test
    public void aPublishThatGetsNoReplyInTimeFailsTheMessage() throws Exception {
        server.send.holdPublishReplies = true;

        String text = "anyone? " + brand;
        screen.send(text);
        await(() -> !account.messages.isEmpty() && account.messages.values().iterator().next().size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
        Thread.sleep(200);
        assertEquals(ChatMessage.MessageState.PENDING, stateOf(text));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> stateOf(text) == ChatMessage.MessageState.ERROR);
    }

    /** The stored message with this text, at its row; null when there is none. */
    private Cursor message(String text) {
        Cursor cursor = session.messages.getTable().query(null, "text=?", new String[]{text}, null, null, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    private ChatMessage.MessageState stateOf(String text) {
        try (Cursor message = message(text)) {
            return message == null ? null : ChatMessage.MessageState.values()[message.getInt(message.getColumnIndexOrThrow("status"))];
        }
    }
}
