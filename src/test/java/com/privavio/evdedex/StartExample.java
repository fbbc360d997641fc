package com.privavio.evdedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.log.LogLevel;
import com.evdedex.infra.log.LogLine;
import com.evdedex.infra.messaging_ui.ConversationActivity;
import com.evdedex.messaging.MessagingEngine;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.stubs.server.StubServer;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start (README): does the React Native host's part under Robolectric, the host
 * here. It loads RNEvdeDexModule through RNEvdeDexPackage over a resumed Activity, calls
 * startUnauthFlow and then logout with the ids given as -DaccountId and -DappInstallId, against the
 * server stand-in, sends the text given as -Dmessage from the conversation screen, and prints
 * what happened. Not part of the test run; run it by its own command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        // Each property defaults to an empty string. An empty account id opens no screen, and an
        // empty message sends nothing.
        String accountId = System.getProperty("accountId", "");
        String appInstallId = System.getProperty("appInstallId", "");
        String message = System.getProperty("message", "");
        // The SDK's servers: the stand-in, which knows the account.
        StubServer server = StubServer.start();
        // The account gets a connector id before the flow starts.
        server.register(accountId).connectorId = "connector-1";
        ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The module starts the screen from this resumed Activity.
        reactContext.onHostResume(host);
        RNEvdeDexModule module = (RNEvdeDexModule) new RNEvdeDexPackage().createNativeModules(reactContext).get(0);

        print("startUnauthFlow(" + accountId + ", " + appInstallId + ")");
        module.startUnauthFlow(accountId, appInstallId);
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started == null) {
            print("no screen opened");
        } else {
            // Robolectric does not launch the started activity, so it is built here from its
            // intent.
            Activity screen = Robolectric.buildActivity(screenClass(started), started).setup().get();
            print("screen opened: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
            waitFor(() -> MessagingEngine.getInstance().isConnected());
            print("connected: " + MessagingEngine.getInstance().isConnected());
            if (!message.isEmpty() && screen instanceof ConversationActivity) {
                ((ConversationActivity) screen).send(message);
                // Until the server has acknowledged it (or it failed).
                waitFor(() -> MessagingEngine.getInstance().getSession().messages.getMessages(accountId).executeSync().values().stream()
                        .anyMatch(row -> row.getMessageState() != ChatMessage.MessageState.PENDING));
                for (ChatMessage row : MessagingEngine.getInstance().getSession().messages.getMessages(accountId).executeSync().values()) {
                    print("row: " + row.getMessageType() + " \"" + row.getText() + "\" " + row.getMessageState());
                }
            }
        }

        print("logout(" + accountId + ", " + appInstallId + ")");
        module.logout(accountId, appInstallId);
        // Prints the log lines at INFO level, taken after logout.
        for (LogLine line : AppLogger.INSTANCE.getLogSnapshot(LogLevel.INFO)) {
            print("log: [" + line.getTag() + "] " + line.getMessage());
        }
        server.close();
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    private static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds 50 ms apart, about 10 s. The loop returns either way without failing,
        // so the following prints show the actual state.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screenClass(Intent intent) {
        try {
            // The cast is unchecked; a class missing from the classpath becomes an
            // IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }
}
