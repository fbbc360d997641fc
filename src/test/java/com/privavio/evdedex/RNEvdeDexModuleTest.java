/*
 * Drives RNEvdeDexModule as a React Native host would, under Robolectric, to check what
 * startUnauthFlow and logout do. setUp gives the module a React context whose current activity is
 * a bare resumed Activity. The tests then read the Intent that startUnauthFlow queued on that
 * activity, or the app-level preferences it stored. The last test runs a full start, send, logout
 * and second start against StubServer, polling through HostApp.await until each asynchronous step
 * is done.
 */
package com.privavio.evdedex;

import static com.evdedex.messaging.HostApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.messaging_ui.ConversationActivity;
import com.evdedex.infra.messaging_ui.R;
import com.evdedex.infra.preferences.PreferenceManager;
import com.evdedex.messaging.HostApp;
import com.evdedex.messaging.MessagingEngine;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.stubs.server.Account;
import com.evdedex.stubs.server.StubServer;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RNEvdeDexModuleTest {

    private Activity activity;
    private RNEvdeDexModule module;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        ReactApplicationContext reactContext = new ReactApplicationContext(application);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming the host on this activity makes it the context's current activity, which is the
        // activity the module starts its screen from and whose shadow the tests read.
        reactContext.onHostResume(activity);
        // This cast needs RNEvdeDexModule to be the first module the package creates; if the order
        // changes, the cast throws ClassCastException.
        module = (RNEvdeDexModule) new RNEvdeDexPackage().createNativeModules(reactContext).get(0);
    }

    /** Leaves no account or connection for the next test. */
    @After
    public void tearDown() {
        // JUnit runs this even after a failed test, so a test that stops midway still logs out.
        module.logout("brand-1", "install-1");
    }

    @Test
    public void startUnauthFlowOpensTheConversationOnTheCurrentActivity() {
        module.startUnauthFlow("brand-1", "install-1");

        // getNextStartedActivity removes the Intent from the shadow's queue, so it can only be
        // read once per start.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("brand-1", started.getStringExtra(ConversationActivity.EXTRA_BRAND_ID));
        // Building the screen from the Intent runs its creation, so the title check covers a
        // screen that actually opened.
        Activity screen = Robolectric.buildActivity(ConversationActivity.class, started).setup().get();
        assertEquals("Conversation", screen.getTitle().toString());
    }

    @Test
    public void anEmptyAccountIdOpensNothing() {
        // An empty account id queues no Intent at all, so the next read gets null.
        module.startUnauthFlow("", "install-1");

        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void logoutClearsWhatInitialisationStored() {
        module.startUnauthFlow("brand-1", "install-1");
        // The start stores this value under the app-level preference group, and logout is expected
        // to remove it.
        assertEquals("YOUR_APP_ID", appLevelPreference("APP_ID_PREFERENCE_KEY"));

        module.logout("brand-1", "install-1");

        assertNull(appLevelPreference("APP_ID_PREFERENCE_KEY"));
    }

    @Test
    public void aStartAfterLogoutConnectsAsAFreshConsumerAndShowsNothingOfTheFirst() throws Exception {
        StubServer server = StubServer.start();
        Account account = server.register("bakery-5");
        // The server's engagement carries this connector id for the account.
        account.connectorId = "connector-1";
        ConversationActivity first = startAndConnect("install-one");
        first.send("from user one");
        await(() -> stateOf("from user one") == ChatMessage.MessageState.RECEIVED);
        // The first consumer id is kept so the second start can be shown to have a different one.
        String firstConsumer = MessagingEngine.getInstance().getSession().users.getConsumerId("bakery-5");

        module.logout("bakery-5", "install-one");

        // An empty session list means logout closed the messaging socket on the server side.
        await(() -> server.messaging.sessions().isEmpty());
        assertFalse(InfraCore.instance.getAuthManager().isLoggedIn());
        // The analytics queued for the account (the conversation's request) went with the logout.
        await(() -> account.loggos.stream().anyMatch(entry -> entry.toString().contains("REQUEST_CONVERSATION") && entry.toString().contains("LOGOUT")));
        ConversationActivity second = startAndConnect("install-two");
        // Two consumers on the server means the second start registered a new consumer instead of
        // reusing the first.
        assertEquals(2, account.consumers.size());
        assertNotEquals(firstConsumer, MessagingEngine.getInstance().getSession().users.getConsumerId("bakery-5"));
        // Null from stateOf means the first user's message is no longer in the local message
        // store.
        assertNull(stateOf("from user one"));
        second.send("from user two");
        await(() -> stateOf("from user two") == ChatMessage.MessageState.RECEIVED);
        RecyclerView list = second.findViewById(R.id.lpui_conversation_list);
        // The list holds only the second user's message: one item.
        await(() -> list.getAdapter().getItemCount() == 1);
        HostApp.logOut(RuntimeEnvironment.getApplication(), "bakery-5", server);
    }

    /** Starts the module's flow for the install, opens the screen that it starts and waits for its connection. */
    private ConversationActivity startAndConnect(String appInstallId) throws InterruptedException {
        module.startUnauthFlow("bakery-5", appInstallId);
        // Each call consumes the Intent its own start queued.
        ConversationActivity screen = Robolectric.buildActivity(ConversationActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        await(() -> MessagingEngine.getInstance().isConnected());
        return screen;
    }

    /**
     * Returns the state of the first stored bakery-5 row whose text matches exactly, or null when
     * there is no such row.
     */
    private static ChatMessage.MessageState stateOf(String text) {
        return MessagingEngine.getInstance().getSession().messages.getMessages("bakery-5").executeSync().values().stream()
                .filter(row -> text.equals(row.getText())).map(ChatMessage::getMessageState).findFirst().orElse(null);
    }

    private String appLevelPreference(String key) {
        // A null default makes a missing key read as null, which is what the logout test checks
        // for.
        return PreferenceManager.getInstance().getStringValue(key, "appLevelPreferences", null);
    }
}
