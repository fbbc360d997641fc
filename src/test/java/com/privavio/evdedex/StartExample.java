package com.privavio.evdedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.log.LogLevel;
import com.evdedex.infra.log.LogLine;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start (README): does the React Native host's part under Robolectric, the host
 * here. It loads RNEvdeDexModule through RNEvdeDexPackage over a resumed Activity, calls
 * startUnauthFlow and then logout with the ids given as -DaccountId and -DappInstallId, and prints
 * what happened. Not part of the test run; run it by its own command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() {
        String accountId = System.getProperty("accountId", "");
        String appInstallId = System.getProperty("appInstallId", "");
        ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext.onHostResume(host);
        RNEvdeDexModule module = (RNEvdeDexModule) new RNEvdeDexPackage().createNativeModules(reactContext).get(0);

        print("startUnauthFlow(" + accountId + ", " + appInstallId + ")");
        module.startUnauthFlow(accountId, appInstallId);
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started == null) {
            print("no screen opened");
        } else {
            Activity screen = Robolectric.buildActivity(screenClass(started), started).setup().get();
            print("screen opened: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        }

        print("logout(" + accountId + ", " + appInstallId + ")");
        module.logout(accountId, appInstallId);
        for (LogLine line : AppLogger.INSTANCE.getLogSnapshot(LogLevel.INFO)) {
            print("log: [" + line.getTag() + "] " + line.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screenClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }
}
