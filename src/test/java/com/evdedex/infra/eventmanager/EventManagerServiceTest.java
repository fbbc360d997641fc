/*
 * Robolectric test of EventManagerService against a StubServer. Events logged before the consumer
 * is authenticated are held back. Once the auth manager reports AUTHENTICATED, they are sent with
 * the consumer's token. The stub records each posted event in the account's events list, and the
 * test looks events up there by transaction id.
 */
package com.evdedex.infra.eventmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evdedex.infra.InfraCore;
import com.evdedex.messaging.HostApp;
import com.evdedex.infra.managers.ConsumerManager.ConsumerState;
import com.evdedex.infra.model.Consumer;
import com.evdedex.infra.preferences.PreferenceManager;
import com.evdedex.stubs.server.Account;
import com.evdedex.stubs.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventManagerServiceTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        InfraCore.instance.init(RuntimeEnvironment.getApplication());
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void eventsAreCachedUntilTheConsumerIsAuthenticatedThenSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = server.register("acc-1");
        // This app id preference is the outboundNumber the test later expects on sent events.
        PreferenceManager.getInstance().setStringValue("APP_ID_PREFERENCE_KEY", "appLevelPreferences", "com.host.app");
        EventManagerService eventManager = InfraCore.instance.getEventManager();
        eventManager.init(context, "acc-1", "");
        // Event uploads go to the stub server's domain.
        eventManager.setDomain(StubServer.DOMAIN);

        eventManager.logEvent("acc-1", "tx-1", true, EventType.READ, null, null, context);
        // This event has no transaction id. The test waits for exactly two events, so this one is
        // not among those sent.
        eventManager.logEvent("acc-1", null, true, EventType.READ, null, null, context);
        // setConversationId returns the service, so the chained conversation event carries conv-1
        // along with its error code and message.
        eventManager.setConversationId("conv-1")
                .logEvent("acc-1", "tx-2", false, EventType.CONVERSATION, "500", "failed", context);
        Thread.sleep(300);
        // Before authentication nothing reaches the stub, even after a 300 ms pause.
        assertTrue(account.events.isEmpty());

        InfraCore.instance.getAuthManager().setState(ConsumerState.AUTHENTICATED,
                new Consumer(null, "acc-1", "consumer-1", "consumer-1", "token-1"));

        // Authenticating sends the held events: tx-1 and tx-2 arrive, and the read event carries
        // token-1.
        HostApp.await(() -> account.events.size() == 2);
        JSONObject read = find(account, "tx-1");
        JSONObject conversation = find(account, "tx-2");
        assertEquals("read", read.getString("eventType"));
        assertEquals("com.host.app", read.getString("outboundNumber"));
        assertEquals("token-1", read.getString("token"));
        assertEquals("conv-1", conversation.getString("conversationId"));
        assertEquals("500", conversation.getString("errCode"));

        // A conversation event goes at once; its success keeps the events still waiting in the cache.
        eventManager.logEvent("acc-1", "tx-4", true, EventType.READ, null, null, context);
        // tx-4 is a read event and is held; tx-3 is a conversation event and goes out at once,
        // which brings the count to three.
        eventManager.logEvent("acc-1", "tx-3", true, EventType.CONVERSATION, null, null, context);
        HostApp.await(() -> account.events.size() == 3);
        Thread.sleep(300);
        // Sending the cache by hand with the consumer's token must then deliver tx-4.
        eventManager.sendCachedLogsToEventManager("acc-1", "token-1", null);
        HostApp.await(() -> account.events.stream().anyMatch(e -> "tx-4".equals(e.optString("transactionId"))));
    }

    private static JSONObject find(Account account, String transactionId) {
        // findFirst().get() throws when no event has that transaction id, which fails the test.
        return account.events.stream().filter(e -> transactionId.equals(e.optString("transactionId"))).findFirst().get();
    }
}
