package com.evdedex.messaging;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.evdedex.callbacks.EvdeDexListener;
import com.evdedex.api.sdk.AttachmentInfo;
import com.evdedex.infra.auth.AuthType;
import com.evdedex.infra.auth.AuthenticationParams;
import com.evdedex.infra.callbacks.InitCallback;
import com.evdedex.infra.InitProperties;
import com.evdedex.infra.MonitoringInitParams;
import com.evdedex.messaging.callbacks.LogoutCallback;
import com.evdedex.stubs.server.StubServer;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** What the host app does through the facade against the stand-in, and waiting for what it sets off. */
public final class HostApp {

    /** The host app's listener, recording the events that reach it. */
    public static class HostListener extends EvdeDexListener.EvdeDexListenerAdapter {
        final List<String> heard = new CopyOnWriteArrayList<>();

        /** Kept as a parcel, as a host keeps it in its saved state. */
        @Override
        public void onConversationStarted(AttachmentInfo conversation) {
            // The conversation is written to a parcel and read back before its getFileName is
            // recorded, so a field that writeToParcel drops shows up in the tests.
            Parcel parcel = Parcel.obtain();
            conversation.writeToParcel(parcel, 0);
            // Rewinds the parcel so createFromParcel reads from the start of what was written.
            parcel.setDataPosition(0);
            heard.add("started " + AttachmentInfo.CREATOR.createFromParcel(parcel).getFileName());
            // Returns the parcel to the pool once the copy is read.
            parcel.recycle();
        }

        @Override
        public void onConversationResolved(AttachmentInfo conversation) {
            heard.add("resolved " + conversation.getType());
        }

        @Override
        public void onConversationMarkedAsUrgent() {
            heard.add("urgent");
        }

        @Override
        public void onConversationMarkedAsNormal() {
            heard.add("normal");
        }

        @Override
        public void onAgentTyping(boolean isTyping) {
            heard.add("typing " + isTyping);
        }

        @Override
        public void onConnectionChanged(boolean connected) {
            heard.add("connected " + connected);
        }

        @Override
        public void onError(FailureReason reason, String message) {
            heard.add("error " + reason);
        }

        @Override
        public void onCsatSubmitted(String conversationId, int rating) {
            heard.add("csat " + conversationId + " " + rating);
        }

        @Override
        public void onCsatLaunched() {
            heard.add("csat launched");
        }

        @Override
        public void onCsatSkipped() {
            heard.add("csat skipped");
        }
    }

    private HostApp() {
    }

    /** Initialises the facade for the brand; a failure fails the test. */
    public static void init(Context context, String brand) {
        EvdeDex.init(context, new InitProperties(brand, "app-1", new MonitoringInitParams("install-1"), new InitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
                // An init error throws here so it cannot pass unnoticed.
                throw new AssertionError(e);
            }
        }));
    }

    /** Initialises, then shows the conversation from a host activity; returns the screen's intent that it starts. */
    public static Intent showConversation(Context context, String brand, AuthType authType) {
        init(context, brand);
        // A plain host activity. Under Robolectric the screen it starts is only recorded, not
        // launched.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EvdeDex.showConversation(host, new AuthenticationParams(authType), new com.evdedex.infra.ConversationViewParams());
        // Returns the screen's intent for the caller to build, or null if nothing was started.
        return shadowOf(host).getNextStartedActivity();
    }

    /** Logs the brand out through the facade, then stops the stand-in. */
    public static void logOut(Context context, String brand, StubServer server) throws InterruptedException {
        // The outcome is ignored: teardown only needs the sockets closed, which stop() waits for.
        EvdeDex.logOut(context, brand, "install-1", new LogoutCallback() {
            @Override
            public void onLogoutSucceeded() {
            }

            @Override
            public void onLogoutFailed() {
            }
        });
        stop(server);
    }

    /** Stops the stand-in once its sockets have closed: its port is free again only then. */
    public static void stop(StubServer server) throws InterruptedException {
        await(() -> server.messaging.sessions().isEmpty());
        server.close();
    }

    /** Waits for the condition, running the main looper (where local broadcasts arrive), 10 s at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times, 50 ms apart, giving 10 s. Each pass runs the tasks queued on
        // the main looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle so tasks posted during the last pass run before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met", condition.getAsBoolean());
    }
}
