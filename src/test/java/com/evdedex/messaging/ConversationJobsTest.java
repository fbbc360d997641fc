/*
 * Robolectric tests that drive conversation jobs over a connected session. Each test uses a new
 * brand and installs RecordingHub as the engine's session, and connect brings the account online
 * through HostApp and startWithIds. The StubServer's conversation endpoints then act as the agent,
 * or the test checks what the consumer's actions wrote into the account's server records. Outcomes
 * are read from the local database through messages and stored, from the hub's told list, from the
 * host listener's heard list and from the recorded resolve and urgency broadcasts. Most checks
 * poll with await.
 */
package com.evdedex.messaging;

import static com.evdedex.messaging.HostApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.api.response.types.AlertMode;
import com.evdedex.api.response.types.CloseReason;
import com.evdedex.api.response.types.ConversationStatus;
import com.evdedex.api.sdk.AttachmentInfo;
import com.evdedex.infra.ForegroundState;
import com.evdedex.infra.InfraCore;
import com.evdedex.infra.LocalBroadcastReceiver;
import com.evdedex.infra.auth.AuthType;
import com.evdedex.infra.controller.EncryptionHelper;
import com.evdedex.infra.database.DatabaseHelper;
import com.evdedex.infra.messaging_ui.ConversationActivity;
import com.evdedex.infra.messaging_ui.R;
import com.evdedex.infra.model.types.ChatState;
import com.evdedex.infra.utils.CryptoVersion;
import com.evdedex.messaging.command.SendDialogCommand;
import com.evdedex.messaging.model.ConversationRecord;
import com.evdedex.messaging.model.UserProfile;
import com.evdedex.stubs.server.Account;
import com.evdedex.stubs.server.MessagingEndpoints;
import com.evdedex.stubs.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The conversation jobs run from the hub against the stand-in, over a connected session: what the
 * agent's side does reaches the stores, the hub and the host's listener, and the consumer's actions reach the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest {

    /** A new account each test, as the database outlives the test. */
    private final String brand = "brand-" + UUID.randomUUID();
    private final Context context = RuntimeEnvironment.getApplication();
    private final RecordingHub hub = new RecordingHub();
    private final HostApp.HostListener host = new HostApp.HostListener();
    /**
     * Holds only the action names of the recorded broadcasts, which the tests check with contains.
     */
    private final List<String> broadcasts = new CopyOnWriteArrayList<>();
    private LocalBroadcastReceiver receiver;
    private StubServer server;
    private Account account;
    /**
     * Filled by connect with the first consumer id the server issued, and used to open
     * conversations for that consumer.
     */
    private String consumerId;

    /** The hub, recording what it is told for the host. */
    static class RecordingHub extends MessagingComponents {
        /**
         * Callbacks can arrive while the test thread polls this list, hence a copy-on-write list.
         */
        final List<String> told = new CopyOnWriteArrayList<>();

        @Override
        public void onAgentTyping(boolean isTyping) {
            told.add("typing " + isTyping);
            // The call is recorded first and then passed to super, so the hub's normal handling
            // and the host listener still run.
            super.onAgentTyping(isTyping);
        }

        @Override
        public void onConversationResolved(AttachmentInfo conversation) {
            told.add("resolved " + conversation.getType());
            super.onConversationResolved(conversation);
        }

        @Override
        public void notifyAgentDetails(UserProfile agent, String conversationId) {
            // Unlike the other overrides, super is not called here, so only the agent's first name
            // is recorded and the base notification does not run.
            told.add("agent " + agent.getFirstName());
        }
    }

    @Before
    public void setUp() throws Exception {
        InfraCore.instance.init(context);
        // The screen starts in the background. The read-receipt test relies on this and later
        // switches it to the foreground to trigger reads.
        ForegroundState.getInstance().setForeground(brand, brand, false);
        MessagingEngine.instance = new MessagingEngine();
        MessagingEngine.instance.session = hub;
        hub.callbacks.setDelegate(host);
        receiver = new LocalBroadcastReceiver.Builder().addAction("LP_ON_CONVERSATION_RESOLVED_INTENT_ACTION")
                .addAction("LP_ON_CONVERSATION_MARKED_AS_URGENT_INTENT_ACTION").addAction("LP_ON_CONVERSATION_MARKED_AS_NORMAL_INTENT_ACTION")
                .build((c, intent) -> broadcasts.add(intent.getAction()));
        server = StubServer.start();
        account = server.register(brand);
        account.connectorId = "connector-1";
    }

    @After
    public void tearDown() throws InterruptedException {
        receiver.unregister();
        HostApp.logOut(context, brand, server);
    }

    /** Initialises, shows the conversation and connects, as the facade and the screen do. */
    private void connect() throws InterruptedException {
        HostApp.showConversation(context, brand, AuthType.UN_AUTH);
        MessagingEngine.getInstance().startWithIds(context, brand, brand);
        await(hub::isConnected);
        // Takes the first key of the consumers map, which is the consumer id when the server
        // issued a single consumer.
        consumerId = account.consumers.keySet().iterator().next();
    }

    /** Opens a conversation on the stand-in and waits for it to be the account's open one. */
    private String openConversation() throws Exception {
        String conversationId = server.conversations.openConversation(brand, consumerId);
        // Waits until the hub's active dialog belongs to this conversation, so later jobs act on
        // it and not on an earlier one.
        await(() -> hub.dialogs.getActiveDialog() != null && conversationId.equals(hub.dialogs.getActiveDialog().getConversationId()));
        return conversationId;
    }

    private ConversationRecord stored() {
        return hub.conversations.getConversation(brand);
    }

    /** The stored messages of the dialog: "originator:text:state", by sequence. */
    private static List<String> messages(String dialogId) {
        List<String> messages = new ArrayList<>();
        // Rows are ordered by server sequence. The text column is stored encrypted and is
        // decrypted with the crypto version stored in the same row.
        try (Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT originatorId, text, encryptVer, status FROM messages WHERE dialogId=? ORDER BY serverSequence", new String[]{dialogId})) {
            while (cursor.moveToNext()) {
                messages.add(cursor.getString(0) + ":" + EncryptionHelper.decrypt(CryptoVersion.fromInt(cursor.getInt(2)), cursor.getString(1))
                        + ":" + com.evdedex.messaging.model.ChatMessage.MessageState.values()[cursor.getInt(3)]);
            }
        }
        return messages;
    }

    @Test
    public void anAgentsMessageIsStoredAndHeardWithTheAgentsProfile() throws Exception {
        connect();
        // The agent's profile is registered on the server before assignment, so the hub can fetch
        // it and report the first name Ann.
        account.agents.put("agent-1", new JSONObject().put("firstName", "Ann").put("lastName", "Lee").put("nickname", "Ann"));
        String conversationId = openConversation();
        List<String> heard = new CopyOnWriteArrayList<>();
        hub.messages.setListener(() -> heard.add("changed"));

        server.conversations.assignAgent(brand, conversationId, "agent-1");
        // The profile must be reported before the agent writes.
        await(() -> hub.told.contains("agent Ann"));
        server.conversations.agentWrites(brand, conversationId, "agent-1", "Hello");

        await(() -> messages(conversationId).size() == 1);
        assertEquals("agent-1:Hello:RECEIVED", messages(conversationId).get(0));
        assertFalse(heard.isEmpty());
        // executeSync runs the user lookup on the test thread, showing the profile is now in the
        // local user store.
        assertEquals("Ann", hub.users.getUserAsync("agent-1").executeSync().getFirstName());
    }

    @Test
    public void resolvingClosesTheConversationOnTheServerAndInTheStoreAndTellsTheHost() throws Exception {
        connect();
        String conversationId = openConversation();
        await(() -> host.heard.contains("started " + conversationId));

        // Resolving from the hub must close the conversation locally and on the server with reason
        // CONSUMER, and then notify the hub, the host listener and the broadcast receiver.
        hub.resolve(brand);

        await(() -> stored().getState() == ConversationStatus.CLOSE);
        assertEquals("CLOSE", account.conversations.get(conversationId).getString("state"));
        assertEquals(CloseReason.CONSUMER, stored().getCloseReason());
        await(() -> hub.told.contains("resolved CONSUMER"));
        await(() -> host.heard.contains("resolved CONSUMER") && broadcasts.contains("LP_ON_CONVERSATION_RESOLVED_INTENT_ACTION"));
    }

    @Test
    public void aChangeThatCantBeReadLeavesTheOtherChangesOfItsNotification() throws Exception {
        connect();
        String conversationId = openConversation();
        // JSONObject.put returns the same object, so closed is the server's own record, now
        // changed to the agent-closed state, and it is also the body of the second change.
        JSONObject closed = account.conversations.get(conversationId).put("state", "CLOSE").put("stage", "CLOSE")
                .put("closeReason", "AGENT").put("endTs", System.currentTimeMillis());
        // The first change is for a conversation that is not stored and has a start time of 0. The
        // test expects the second change, the closing one, to be applied anyway.
        JSONArray changes = new JSONArray()
                .put(new JSONObject().put("type", "UPSERT").put("result", new JSONObject().put("convId", "no-start")
                        .put("conversationDetails", new JSONObject().put("startTs", 0))))
                .put(new JSONObject().put("type", "UPSERT").put("result", new JSONObject().put("convId", conversationId)
                        .put("conversationDetails", closed)));
        MessagingEndpoints.Session session = server.messaging.sessions().get(0);

        // The notification goes straight down the session's socket with the subscription id the
        // session recorded, as if the server had sent it.
        session.push("cqm.ExConversationChangeNotification", new JSONObject().put("subscriptionId", session.subscriptionId).put("changes", changes));

        await(() -> stored().getState() == ConversationStatus.CLOSE);
    }

    @Test
    public void urgentThenNormalReachTheServerTheStoreAndTheHost() throws Exception {
        connect();
        String conversationId = openConversation();

        // true marks the conversation urgent and false returns it to normal. Each step must reach
        // the stored record's ttrType and the server record's ttr object.
        hub.markUrgent(brand, true);
        await(() -> stored().getTtrType() == AlertMode.URGENT);
        assertEquals("URGENT", account.conversations.get(conversationId).getJSONObject("ttr").getString("ttrType"));

        hub.markUrgent(brand, false);
        await(() -> stored().getTtrType() == AlertMode.NORMAL);
        assertEquals("NORMAL", account.conversations.get(conversationId).getJSONObject("ttr").getString("ttrType"));
        await(() -> host.heard.contains("normal") && broadcasts.contains("LP_ON_CONVERSATION_MARKED_AS_NORMAL_INTENT_ACTION"));
        assertTrue(host.heard.contains("urgent") && broadcasts.contains("LP_ON_CONVERSATION_MARKED_AS_URGENT_INTENT_ACTION"));
    }

    /** Resolves the account's open conversation from the screen; returns the rating dialog that it shows. */
    private AlertDialog resolveOnTheScreen() throws Exception {
        connect();
        openConversation();
        Intent intent = new Intent(context, ConversationActivity.class).putExtra(ConversationActivity.EXTRA_BRAND_ID, brand);
        // resolve() is called on the built screen, which then shows a rating dialog and tells the
        // host that the rating was launched.
        Robolectric.buildActivity(ConversationActivity.class, intent).setup().get().resolve();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && host.heard.contains("csat launched"));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theResolvedConversationIsRatedOnTheScreenAndTheRatingReachesTheServerAndTheHost() throws Exception {
        AlertDialog dialog = resolveOnTheScreen();
        String conversationId = stored().getConversationId();

        // The item index is zero-based and maps to the rating plus one, so index 3 reaches the
        // host and the server as rating 4 with status FILLED.
        shadowOf(dialog).clickOnItem(3);

        await(() -> host.heard.contains("csat " + conversationId + " 4"));
        JSONObject csat = account.conversations.get(conversationId).getJSONObject("csat");
        assertEquals(4, csat.getInt("csatRate"));
        assertEquals("FILLED", csat.getString("status"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSkippedRatingReachesTheServerAsSkippedAndIsAskedOnlyOnce() throws Exception {
        AlertDialog dialog = resolveOnTheScreen();
        String conversationId = stored().getConversationId();

        // The negative button skips the rating, which the server records with status SKIPPED.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        await(() -> account.conversations.get(conversationId).has("csat") && host.heard.contains("csat skipped"));
        assertEquals("SKIPPED", account.conversations.get(conversationId).getJSONObject("csat").getString("status"));
        // Replays a resolution of the same conversation to check that a rating is not asked for
        // again.
        hub.onConversationResolved(new AttachmentInfo(conversationId));
        await(() -> host.heard.contains("resolved null"));
        // The pause gives a second dialog time to appear. The latest dialog must still be the
        // first one, and no rating of -1 may be reported.
        Thread.sleep(300);
        await(() -> true);
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(host.heard.contains("csat " + conversationId + " -1"));
    }

    @Test
    public void agentMessagesAreReadOnceTheScreenIsInTheForeground() throws Exception {
        connect();
        String conversationId = openConversation();
        // agentWrites returns the message's index in the server's message list for the
        // conversation, which the later checks look up.
        int first = server.conversations.agentWrites(brand, conversationId, "agent-1", "One");
        await(() -> messages(conversationId).size() == 1);
        Thread.sleep(300);
        // While the screen is in the background the stored agent message gets no consumer status
        // on the server, even after a pause.
        assertFalse(account.messages.get(conversationId).get(first).has("consumerStatus"));

        // Moving to the foreground marks the earlier agent message as read, and a message arriving
        // while in the foreground is read too, both on the server and in the local store.
        ForegroundState.getInstance().setForeground(brand, brand, true);
        await(() -> account.messages.get(conversationId).get(first).has("consumerStatus"));
        int second = server.conversations.agentWrites(brand, conversationId, "agent-1", "Two");

        await(() -> account.messages.get(conversationId).get(second).has("consumerStatus"));
        assertEquals("READ", account.messages.get(conversationId).get(first).getString("consumerStatus"));
        assertEquals("READ", account.messages.get(conversationId).get(second).getString("consumerStatus"));
        assertEquals("agent-1:Two:READ", messages(conversationId).get(1));
    }

    @Test
    public void typingGoesBothWaysAndShowsOnTheScreen() throws Exception {
        connect();
        String conversationId = openConversation();
        server.conversations.agentWrites(brand, conversationId, "agent-1", "Hello");
        Intent intent = new Intent(context, ConversationActivity.class).putExtra(ConversationActivity.EXTRA_BRAND_ID, brand);
        RecyclerView list = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get().findViewById(R.id.lpui_conversation_list);
        // One row is shown for the agent's message, and with no typing yet there is no space under
        // it.
        await(() -> list.getChildCount() == 1);
        assertEquals(0, typingSpace(list));

        // The consumer's composing state is sent through the conversation utilities, and the
        // server records it on the dialog as consumerChatState.
        new SendDialogCommand(hub.conversationUtils, brand, ChatState.COMPOSING).execute();
        server.conversations.agentTypes(brand, conversationId, "agent-1", true);

        await(() -> "COMPOSING".equals(account.dialogs.get(conversationId).optString("consumerChatState")));
        await(() -> hub.told.contains("typing true") && host.heard.contains("typing true"));
        await(() -> typingSpace(list) > 0);
    }

    /** The space that the screen's typing indicator takes under the last row. */
    private static int typingSpace(RecyclerView list) {
        Rect offsets = new Rect();
        // Asks the list's first item decoration for its offsets on the last visible child. The
        // bottom offset is the space the typing indicator adds.
        list.getItemDecorationAt(0).getItemOffsets(offsets, list.getChildAt(list.getChildCount() - 1), list, new RecyclerView.State());
        return offsets.bottom;
    }

    @Test
    public void theConversationsOnTheServerBeforeTheStartComeWithTheirMessagesInPages() throws Exception {
        // With a page size of 1, each conversation's history arrives as a separate page.
        server.conversations.historyPageSize = 1;
        // The consumer that the server issued to this device before.
        account.consumers.put("consumer-1", new JSONObject().put("consumerId", "consumer-1").put("token", "token-1")
                .put("deviceId", InfraCore.instance.getRegisteredDeviceId()).put("connectorId", "connector-1"));
        List<String> conversations = new ArrayList<>();
        for (String text : new String[]{"First", "Second", "Third"}) {
            String conversationId = server.conversations.openConversation(brand, "consumer-1");
            server.conversations.agentWrites(brand, conversationId, "agent-1", text);
            conversations.add(conversationId);
        }
        // Only the third conversation is left open, so it must become the hub's active dialog
        // after connecting.
        server.conversations.close(brand, conversations.get(0), "AGENT");
        server.conversations.close(brand, conversations.get(1), "AGENT");

        connect();

        // Waits for all three conversations to have their message stored, including the two that
        // were closed before the start.
        await(() -> messages(conversations.get(0)).size() == 1 && messages(conversations.get(1)).size() == 1
                && messages(conversations.get(2)).size() == 1);
        // Read in the history, or received from the closed conversation's dialog, whichever stores it first.
        assertTrue(messages(conversations.get(0)).get(0).startsWith("agent-1:First:"));
        assertTrue(messages(conversations.get(1)).get(0).startsWith("agent-1:Second:"));
        assertEquals("agent-1:Third:RECEIVED", messages(conversations.get(2)).get(0));
        assertEquals(ConversationStatus.CLOSE, hub.conversations.getRecord(brand, conversations.get(0)).executeSync().getState());
        assertEquals(conversations.get(2), hub.dialogs.getActiveDialog().getConversationId());
        assertEquals(2, server.received().stream().filter(request -> request.getUrl().encodedPath().endsWith("/metadata/search")).count());
    }
}
