/*
 * Robolectric tests of how the messaging engine connects an account. Before each test a fresh
 * MessagingEngine and MessagingComponents are installed with HostListener as the callback
 * delegate, a StubServer is started with one registered account, and local broadcasts for connect,
 * disconnect and error are recorded. A test shows the conversation through HostApp and builds
 * ConversationActivity, which starts the connection. It then waits on those broadcasts, on the
 * server's records of consumers, sockets and requests, and on the host listener's heard list.
 * tearDown unregisters the receiver and logs the brand out against the server.
 */
package com.evdedex.messaging;

import static com.evdedex.messaging.HostApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.LocalBroadcastReceiver;
import com.evdedex.infra.auth.AuthType;
import com.evdedex.messaging.callbacks.LogoutCallback;
import com.evdedex.messaging.model.AmsConnection;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    private static final String BRAND = "brand-1";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The receiver adds to this list while the test thread streams over it, so a copy-on-write
     * list lets both happen without a ConcurrentModificationException.
     */
    private final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
    private StubServer server;
    private Account account;
    private LocalBroadcastReceiver receiver;
    private final HostApp.HostListener host = new HostApp.HostListener();

    @Before
    public void setUp() throws Exception {
        InfraCore.instance.init(context);
        // The engine singleton and its session are replaced before every test, so connections,
        // users and callbacks from an earlier test are not reused.
        MessagingEngine.instance = new MessagingEngine();
        MessagingEngine.instance.session = new MessagingComponents();
        // The delegate is set before any connection starts, so the host listener hears every
        // connection event.
        MessagingEngine.instance.session.callbacks.setDelegate(host);
        server = StubServer.start();
        account = server.register(BRAND);
        // Tests compare this id with the connectorId on the consumer the server issues. Setting it
        // to null makes the unauthenticated engagement step fail.
        account.connectorId = "connector-1";
        receiver = new LocalBroadcastReceiver.Builder().addAction("CONNECTION_CONNECTED").addAction("CONNECTION_DISCONNECTED").addAction("LP_ON_ERROR_TYPE_INTENT_ACTION")
                .build((c, intent) -> broadcasts.add(intent));
    }

    @After
    public void tearDown() throws InterruptedException {
        receiver.unregister();
        HostApp.logOut(context, BRAND, server);
    }

    /** Through the facade: initialise, then show the conversation; the screen connects the account. */
    private void showConversation(AuthType authType) {
        Intent screen = HostApp.showConversation(context, BRAND, authType);
        // setup() runs the screen's lifecycle, and that is what makes the account connect.
        Robolectric.buildActivity(com.evdedex.infra.messaging_ui.ConversationActivity.class, screen).setup();
    }

    private Intent awaitBroadcast(String action) throws InterruptedException {
        // Polls until a broadcast with this action is recorded and returns the first one.
        // Broadcasts are never removed, so a second call for the same action returns the same
        // earlier intent.
        await(() -> broadcasts.stream().anyMatch(intent -> action.equals(intent.getAction())));
        return broadcasts.stream().filter(intent -> action.equals(intent.getAction())).findFirst().get();
    }

    @Test
    public void showingTheConversationConnectsTheAccountAndRunsTheSessionTasksInOrder() throws Exception {
        showConversation(AuthType.UN_AUTH);

        Intent connected = awaitBroadcast("CONNECTION_CONNECTED");

        assertEquals(BRAND, connected.getStringExtra(AmsConnection.EXTRA_BRAND_ID));
        MessagingComponents session = MessagingEngine.getInstance().getSession();
        assertTrue(session.connectionsController.isConnected(BRAND));
        await(() -> MessagingEngine.getInstance().isConnected());
        // The consumer that the IDP issued for the engagement's connector id is the one the socket serves.
        assertEquals(1, account.consumers.size());
        // Exactly one consumer was issued, and it must carry the engagement's connector id and be
        // the id the session's user store holds for the brand.
        JSONObject consumer = account.consumers.values().iterator().next();
        assertEquals("connector-1", consumer.getString("connectorId"));
        assertEquals(consumer.getString("consumerId"), session.users.getConsumerId(BRAND));
        assertEquals(1, server.messaging.sessions().size());
        List<String> requests = new ArrayList<>();
        for (JSONObject request : account.socketRequests) {
            requests.add(request.getString("type"));
        }
        // The socket requests come in this order: the clock, the conversation subscription, then
        // the consumer's own profile. The profile request's body (index 2) is the consumer id.
        assertEquals(Arrays.asList("GetClock", "cqm.SubscribeExConversations", "userprofile.GetUserProfile"), requests);
        assertEquals(consumer.getString("consumerId"), account.socketRequests.get(2).getString("body"));
        // A non-null subscription id shows the subscribe request was answered and recorded on the
        // server's session.
        assertTrue(server.messaging.sessions().get(0).subscriptionId != null);
        await(() -> host.heard.contains("connected true"));
    }

    @Test
    public void aStoppedServerFailsTheFirstStepThroughTheStateMachineAndTheBroadcast() throws Exception {
        // The server is closed before the screen is shown, so the connection's first step can't
        // reach it.
        server.close();

        showConversation(AuthType.SIGN_UP);

        Intent failed = awaitBroadcast("CONNECTION_DISCONNECTED");
        // The disconnect broadcast names the failed task, its step and the reason, which here is a
        // SERVER failure in the first step.
        assertEquals("MessageTask", failed.getStringExtra(AmsConnection.EXTRA_TASK_ID));
        assertEquals("CSDS", failed.getStringExtra(AmsConnection.EXTRA_TASK));
        assertEquals("SERVER", failed.getStringExtra(AmsConnection.EXTRA_REASON));
        AmsConnection connection = MessagingEngine.getInstance().getSession().connectionsController.getConnection(BRAND);
        assertTrue(connection.isDisconnected());
        assertFalse(MessagingEngine.getInstance().isConnected());
        await(() -> host.heard.contains("error SERVER") && host.heard.contains("connected false"));
        // Besides the disconnect broadcast, a separate error broadcast carries a message that
        // includes an exception's text.
        assertTrue(awaitBroadcast("LP_ON_ERROR_TYPE_INTENT_ACTION").getStringExtra("LP_ON_ERROR_MESSAGE_INTENT_STRING_EXTRA").contains("Exception"));
    }

    @Test
    public void anAccountWithoutAnEngagementFailsItsUnauthenticatedConnection() throws Exception {
        // With no connector id the account has no engagement, so the unauthenticated flow fails at
        // its engagement task with reason IDP.
        account.connectorId = null;

        showConversation(AuthType.UN_AUTH);

        Intent failed = awaitBroadcast("CONNECTION_DISCONNECTED");
        assertEquals("UnAuthGetEngagementTask", failed.getStringExtra(AmsConnection.EXTRA_TASK_ID));
        assertEquals("IDP", failed.getStringExtra(AmsConnection.EXTRA_REASON));
    }

    @Test
    public void loggingOutClosesTheConnection() throws Exception {
        showConversation(AuthType.SIGN_UP);
        awaitBroadcast("CONNECTION_CONNECTED");
        AmsConnection connection = MessagingEngine.getInstance().getSession().connectionsController.getConnection(BRAND);
        List<String> done = new CopyOnWriteArrayList<>();

        // The callback records exactly one of two outcomes, so a size of 1 means logout finished
        // one way or the other.
        EvdeDex.logOut(context, BRAND, "install-1", new LogoutCallback() {
            @Override
            public void onLogoutSucceeded() {
                done.add("closed");
            }

            @Override
            public void onLogoutFailed() {
                done.add("failed");
            }
        });

        // Waits both for the callback and for the server to drop the messaging socket session.
        await(() -> done.size() == 1 && server.messaging.sessions().isEmpty());
        assertEquals("closed", done.get(0));
        // The connection object taken before logout is disconnected, while the controller no
        // longer holds any connection for the brand.
        assertTrue(connection.isDisconnected());
        // The next start adds the account's connection anew.
        assertNull(MessagingEngine.getInstance().getSession().connectionsController.getConnection(BRAND));
        awaitBroadcast("CONNECTION_DISCONNECTED");
        assertFalse(MessagingEngine.getInstance().isConnected());
    }
}
