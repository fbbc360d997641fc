/*
 * Drives a real ConversationActivity against a StubServer and checks each message in up to three
 * places: what the server recorded (account.conversations, messages, dialogs, socketRequests), the
 * stored row in the session's message table, and sometimes the bubble on screen. setUp registers a
 * fresh brand and opens the screen through HostApp. Except for one test, it then waits until the
 * server holds a subscribed socket session. tearDown logs out and waits for the sockets to close
 * before the port is freed. Timeouts are reached by advancing the main looper's clock, and every
 * check polls through HostApp.await, which fails after about 10 seconds.
 */
package com.evdedex.messaging;

import static com.evdedex.messaging.HostApp.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.auth.AuthType;
import com.evdedex.infra.configuration.Configuration;
import com.evdedex.infra.messaging_ui.ConversationActivity;
import com.evdedex.infra.messaging_ui.R;
import com.evdedex.resources.ResourceIds.StringIds;
import com.evdedex.api.response.types.LegacyConversationStatus;
import com.evdedex.messaging.command.FetchDialogCommand;
import com.evdedex.messaging.command.QueuedConversationCommand;
import com.evdedex.messaging.model.DialogEntity;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.stubs.server.Account;
import com.evdedex.stubs.server.MessagingEndpoints;
import com.evdedex.stubs.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/**
 * Sending from the conversation screen of a connected account (or of one still connecting),
 * against the stand-in: the first message opens a conversation and is published on it once the
 * server has opened it.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {

    /** A new account each test, as the database outlives the test. */
    private final String brand = "brand-" + UUID.randomUUID();
    /** A page of the stand-in, at the address that the screen finds as a link. */
    private static final String PAGE = "https://127.0.0.1:" + StubServer.PORT + "/pages/welcome";

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Account account;
    /**
     * The activity built from the intent that the host activity started; tests type and send
     * through it.
     */
    private ConversationActivity screen;
    /**
     * The engine's session once the screen is open, read for its message and dialog tables.
     */
    private MessagingComponents session;
    @Rule
    public final TestName test = new TestName();

    @Before
    public void setUp() throws Exception {
        // Initialises the infrastructure with the application before showConversation initialises
        // the facade.
        InfraCore.instance.init(context);
        // Clears the static engine instance kept from an earlier test in this process.
        MessagingEngine.instance = null;
        server = StubServer.start();
        // Each test registers its own brand on the server, and the connector id is set before the
        // screen connects.
        account = server.register(brand);
        account.connectorId = "connector-1";
        screen = Robolectric.buildActivity(ConversationActivity.class, HostApp.showConversation(context, brand, AuthType.UN_AUTH)).setup().get();
        session = MessagingEngine.getInstance().getSession();
        // Only aMessageSentBeforeTheAccountIsConnectedIsSentOnceItIs skips the wait, so it can
        // send while no socket session exists yet; every other test starts with a subscribed
        // session.
        if (!test.getMethodName().equals("aMessageSentBeforeTheAccountIsConnectedIsSentOnceItIs")) {
            await(() -> !server.messaging.sessions().isEmpty() && server.messaging.sessions().get(0).subscriptionId != null);
        }
    }

    @After
    public void tearDown() throws InterruptedException {
        // Logs out; HostApp.stop then waits for all server sessions to close before closing the
        // server, so the next test can bind the same port.
        HostApp.logOut(context, brand, server);
    }

    @Test
    public void theFirstMessageOpensAConversationAndIsSentWithTheSequenceThatTheServerGave() throws Exception {
        String text = "hello from " + brand;
        screen.send(text);

        // Both conditions are needed: the server has opened the conversation, and the stored row
        // has reached RECEIVED once the publish was acknowledged.
        await(() -> account.conversations.size() == 1 && stateOf(text) == ChatMessage.MessageState.RECEIVED);
        String conversationId = account.conversations.keySet().iterator().next();
        // get() throws if no conversation request went over the socket, which fails the test.
        JSONObject request = account.socketRequests.stream().filter(r -> "cm.ConsumerRequestConversation".equals(r.optString("type"))).findFirst().get();
        assertEquals(brand, request.getJSONObject("body").getString("brandId"));
        List<JSONObject> events = account.messages.get(conversationId);
        assertEquals(1, events.size());
        assertEquals(text, events.get(0).getJSONObject("event").getString("message"));
        // message returns a cursor already on its row, or null, which would throw on the next
        // line.
        try (Cursor message = message(text)) {
            assertEquals(conversationId, message.getString(message.getColumnIndexOrThrow("dialogId")));
            assertEquals(events.get(0).getString("eventId"), message.getString(message.getColumnIndexOrThrow("eventId")));
            // The first event published in a brand-new conversation is stored with sequence 0, the
            // sequence the server gave it.
            assertEquals(0, message.getInt(message.getColumnIndexOrThrow("serverSequence")));
        }
    }

    @Test
    public void aNewConversationWhoseChangeComesWithoutDialogsStillTakesTheMessage() throws Exception {
        // The server's conversation change now arrives with no dialogs, and the message must still
        // be published and acknowledged.
        server.send.conversationsWithoutDialogs = true;
        String text = "no dialogs " + brand;

        screen.send(text);

        await(() -> stateOf(text) == ChatMessage.MessageState.RECEIVED);
    }

    @Test
    public void aPublishThatGetsNoReplyInTimeFailsTheMessage() throws Exception {
        // The server records publishes but sends no reply, so only the client's own timeout can
        // settle the message.
        server.send.holdPublishReplies = true;

        String text = "anyone? " + brand;
        screen.send(text);
        await(() -> !account.messages.isEmpty() && account.messages.values().iterator().next().size() == 1);
        // Advances the main looper clock 39 seconds; the short sleep lets other threads catch up.
        // A row still PENDING shows that the timeout is longer than 39 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
        Thread.sleep(200);
        assertEquals(ChatMessage.MessageState.PENDING, stateOf(text));

        // Two more seconds, 41 in all, pass the timeout and the row turns to ERROR, so the timeout
        // lies between 39 and 41 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> stateOf(text) == ChatMessage.MessageState.ERROR);
    }

    @Test
    public void typingSendsTheConsumersChatStateWhenItChanges() throws Exception {
        String conversationId = openConversation("first " + brand);
        EditText input = screen.findViewById(R.id.lpui_conversation_input);

        // Two edits, "h" then "hi": the first moves the consumer to COMPOSING, and the second must
        // not send another chat state.
        input.setText("h");
        input.append("i");
        await(() -> "COMPOSING".equals(account.dialogs.get(conversationId).optString("consumerChatState")));
        // Sending moves the state back to ACTIVE; the count of 2 proves one ChatStateEvent per
        // change of state, not one per keystroke.
        screen.findViewById(R.id.lpui_conversation_send).performClick();

        await(() -> "ACTIVE".equals(account.dialogs.get(conversationId).optString("consumerChatState")));
        assertEquals(2, account.socketRequests.stream().filter(r -> r.toString().contains("ChatStateEvent")).count());
    }

    @Test
    public void theScreenMasksWhatIsTypedWithTheMaskingRegexes() throws Exception {
        // CALLS_REAL_METHODS keeps every other configuration string real. The mock stays open
        // until the checks end, because the screen reads these strings when a message is sent.
        try (MockedStatic<Configuration> configuration = mockStatic(Configuration.class, CALLS_REAL_METHODS)) {
            configuration.when(() -> Configuration.getString(StringIds.client_only_masking_regex)).thenReturn("\\d{4}");
            configuration.when(() -> Configuration.getString(StringIds.real_time_masking_regex)).thenReturn("secret");
            configuration.when(() -> Configuration.getString(StringIds.lp_system_message_client_only_masked)).thenReturn("client-only masked");
            configuration.when(() -> Configuration.getString(StringIds.lp_system_message_real_time_masked)).thenReturn("real-time masked");
            // The client-only regex masks four digits: the server gets "pin ****" while the row
            // keeps "pin 1234" as CONSUMER_MASKED, with a "client-only masked" system row added.
            String conversationId = openConversation("pin 1234");
            // The real-time regex turns "secret" into six asterisks both on the server and in the
            // stored row, so no row keeps the original text, and a "real-time masked" system row
            // is added.
            screen.send("my secret");

            await(() -> stateOf("my ******") == ChatMessage.MessageState.RECEIVED);
            List<JSONObject> published = account.messages.get(conversationId);
            assertEquals("pin ****", published.get(0).getJSONObject("event").getString("message"));
            assertEquals("my ******", published.get(1).getJSONObject("event").getString("message"));
            assertNull(stateOf("my secret"));
            try (Cursor typed = message("pin 1234"); Cursor clientOnly = message("client-only masked"); Cursor realTime = message("real-time masked")) {
                assertEquals(ChatMessage.MessageSource.CONSUMER_MASKED.ordinal(), typed.getInt(typed.getColumnIndexOrThrow("messageType")));
                assertEquals(ChatMessage.MessageSource.SYSTEM_MASKED.ordinal(), clientOnly.getInt(clientOnly.getColumnIndexOrThrow("messageType")));
                assertEquals(ChatMessage.MessageSource.SYSTEM_MASKED.ordinal(), realTime.getInt(realTime.getColumnIndexOrThrow("messageType")));
            }
        }
    }

    @Test
    public void aTextWithALinkGoesWithItsPagesPreviewAndShowsAsTyped() throws Exception {
        String text = "see " + PAGE;
        screen.send(text);

        // bubble matches by prefix, since a link's bubble adds the page title after the text.
        await(() -> !account.messages.isEmpty() && account.messages.values().iterator().next().size() == 1 && bubble(text) != null);
        JSONObject published = account.messages.values().iterator().next().get(0);
        assertEquals(text, published.getJSONObject("event").getString("message"));
        // Looks the row up by the published eventId, because its text column holds JSON rather
        // than the typed text.
        try (Cursor message = session.messages.getTable().query(null, "eventId=?", new String[]{published.getString("eventId")}, null, null, null)) {
            assertTrue(message.moveToFirst());
            // Under message_with_url the row keeps the typed text, the parsed link and the preview
            // read from the page: title, description, image and host.
            JSONObject stored = new JSONObject(message.getString(message.getColumnIndexOrThrow("text"))).getJSONObject("message_with_url");
            assertEquals(text, stored.getString("original_message"));
            assertEquals(PAGE, stored.getString("original_url_to_parse"));
            assertEquals("welcome", stored.getString("title"));
            assertEquals("The page welcome", stored.getString("description"));
            assertEquals(PAGE + ".png", stored.getString("image_url"));
            assertEquals("127.0.0.1", stored.getString("site_name_url_to_parse"));
        }
        // The bubble shows the typed text, then the preview title on a new line: "see " + PAGE +
        // "\nwelcome".
        assertEquals(text + "\nwelcome", bubble(text).getText().toString());
    }

    @Test
    public void tappingAFailedLinkMessageSendsItsOwnRowAgain() throws Exception {
        server.send.holdPublishReplies = true;
        String text = "again " + PAGE;
        screen.send(text);
        await(() -> !account.messages.isEmpty() && account.messages.values().iterator().next().size() == 1);
        // 41 seconds is past the publish timeout shown above, so the bubble shows the failed
        // label; replies are then let through for the retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        await(() -> screen.getString(R.string.lpmessaging_ui_state_failed).equals(bubbleState(text)));
        server.send.holdPublishReplies = false;

        bubble(text).performClick();

        String conversationId = account.conversations.keySet().iterator().next();
        // The server now has both the original publish and the retry, and the bubble reads sent.
        await(() -> account.messages.get(conversationId).size() == 2 && screen.getString(R.string.lpmessaging_ui_state_sent).equals(bubbleState(text)));
        assertEquals(text, account.messages.get(conversationId).get(1).getJSONObject("event").getString("message"));
        // One row in the conversation: the retry reuses the failed row rather than adding a
        // second.
        try (Cursor rows = session.messages.getTable().query(null, "dialogId=?", new String[]{conversationId}, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void aQueuedMessageIsMarkedQueuedAndItsRowAndPlaceAreHeard() throws Exception {
        String text = "later " + brand;
        openConversation(text);
        long row;
        String eventId;
        // Reads the acknowledged message's row id and event id before queueing it.
        try (Cursor message = message(text)) {
            row = message.getLong(message.getColumnIndexOrThrow("_id"));
            eventId = message.getString(message.getColumnIndexOrThrow("eventId"));
        }
        AtomicReference<long[]> heard = new AtomicReference<>();

        // Runs the command directly for that event id with queue id 7; the callback receives a row
        // id and a queue id.
        new QueuedConversationCommand(session, null, null, brand, null, null, null, eventId, (rowId, queueId) -> heard.set(new long[]{rowId, queueId}), 7).execute();

        await(() -> heard.get() != null);
        // The callback reports the message's own row and 7, and the row's state becomes QUEUED.
        assertArrayEquals(new long[]{row, 7}, heard.get());
        assertEquals(ChatMessage.MessageState.QUEUED, stateOf(text));
    }

    @Test
    public void fetchingADialogPublishesTheMessageWaitingOnIt() throws Exception {
        String conversationId = openConversation("first " + brand);
        DialogEntity dialog = session.dialogs.getActiveDialog();
        // Marks the local active dialog PENDING, so the next send is held on the dialog instead of
        // going out, and the server still has only the first message.
        dialog.setState(LegacyConversationStatus.PENDING);
        String text = "waiting " + brand;
        screen.send(text);
        await(() -> dialog.getPendingEvents().size() == 1);
        assertEquals(1, account.messages.get(conversationId).size());

        // Fetching the dialog publishes the held event, which the server records as the
        // conversation's second message.
        new FetchDialogCommand(dialog, conversationId, null, session).execute();

        await(() -> stateOf(text) == ChatMessage.MessageState.RECEIVED);
        assertEquals(text, account.messages.get(conversationId).get(1).getJSONObject("event").getString("message"));
    }

    @Test
    public void aMessageSentBeforeTheAccountIsConnectedIsSentOnceItIs() throws Exception {
        // With setUp's wait skipped, no socket session exists yet when the message is sent.
        assertTrue(server.messaging.sessions().isEmpty());
        screen.send("hello before connect");

        // The row reaches RECEIVED only after the connection opens, a conversation is requested
        // and the held message is published.
        await(() -> stateOf("hello before connect") == ChatMessage.MessageState.RECEIVED);
        assertEquals(1, account.conversations.size());
        assertEquals("hello before connect", account.messages.values().iterator().next().get(0).getJSONObject("event").getString("message"));
    }

    @Test
    public void messagesSentWhileTheNewConversationIsOnItsWayWaitOnItAndAreSentOnIt() throws Exception {
        List<String> texts = List.of("first message", "second message", "third message");
        // All three are sent back to back, before the first has opened a conversation.
        texts.forEach(screen::send);

        await(() -> texts.stream().allMatch(text -> stateOf(text) == ChatMessage.MessageState.RECEIVED));
        // Exactly one conversation is opened, and the server records the three messages in sending
        // order.
        assertEquals(1, account.conversations.size());
        assertEquals(texts, account.messages.values().iterator().next().stream().map(event -> event.optJSONObject("event").optString("message")).collect(Collectors.toList()));
    }

    @Test
    public void aMessageSentWhileTheResolveIsOnItsWayFailsAtTheServersRefusal() throws Exception {
        String conversationId = openConversation("first " + brand);
        CountDownLatch sent = new CountDownLatch(1);
        // Keeps the server's usual handler for the resolve request, so the override can still
        // answer with it.
        MessagingEndpoints.SocketRequest close = server.messaging.answerOf("cm.UpdateConversationField");
        // The override holds the resolve request until the latch opens, for 5 seconds at most; if
        // the wait times out, it returns null instead of an answer.
        server.messaging.onRequest("cm.UpdateConversationField", (socket, request) -> sent.await(5, TimeUnit.SECONDS) ? close.answer(socket, request) : null);
        screen.resolve();
        screen.send("a new question after resolve");
        // Waits until the new message is stored, so it was sent while the resolve was still held,
        // and only then lets the resolve through.
        await(() -> stateOf("a new question after resolve") != null);
        sent.countDown();

        // The message fails, and the server still holds only the conversation's first message.
        await(() -> stateOf("a new question after resolve") == ChatMessage.MessageState.ERROR);
        assertEquals(1, account.messages.get(conversationId).size());
    }

    /** Sends the text from the screen; returns the conversation that it opened once the message is acknowledged. */
    private String openConversation(String text) throws InterruptedException {
        screen.send(text);
        await(() -> account.conversations.size() == 1 && stateOf(text) == ChatMessage.MessageState.RECEIVED);
        // The wait above checked that exactly one conversation exists, so the first key is the one
        // just opened.
        return account.conversations.keySet().iterator().next();
    }

    /** The bubble on the screen whose text begins with this one; null when none shows. */
    private TextView bubble(String text) {
        // Only views currently laid out as children of the list are checked; a bubble that is not
        // laid out counts as none.
        RecyclerView list = screen.findViewById(R.id.lpui_conversation_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView bubble = list.getChildAt(i).findViewById(R.id.lpui_message_text);
            if (bubble != null && bubble.getText().toString().startsWith(text)) {
                return bubble;
            }
        }
        return null;
    }

    /** The delivery state that the bubble shows beside its time. */
    private String bubbleState(String text) {
        TextView bubble = bubble(text);
        // The status label sits beside the text view and is found through the bubble's parent.
        return bubble == null ? null : ((TextView) ((View) bubble.getParent()).findViewById(R.id.lpui_message_status)).getText().toString();
    }

    /** The stored message with this text, at its row; null when there is none. */
    private Cursor message(String text) {
        // Matches the stored text exactly; the caller owns the returned cursor and must close it.
        Cursor cursor = session.messages.getTable().query(null, "text=?", new String[]{text}, null, null, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    private ChatMessage.MessageState stateOf(String text) {
        // try-with-resources accepts a null resource, so a missing row gives null; otherwise the
        // status column is read as an ordinal of MessageState.
        try (Cursor message = message(text)) {
            return message == null ? null : ChatMessage.MessageState.values()[message.getInt(message.getColumnIndexOrThrow("status"))];
        }
    }
}
