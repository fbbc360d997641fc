package com.privavio.evdedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evdedex.infra.messaging_ui.ConversationActivity;
import com.evdedex.infra.preferences.PreferenceManager;
import com.facebook.react.bridge.ReactApplicationContext;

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
        reactContext.onHostResume(activity);
        module = (RNEvdeDexModule) new RNEvdeDexPackage().createNativeModules(reactContext).get(0);
    }

    @Test
    public void startUnauthFlowOpensTheConversationOnTheCurrentActivity() {
        module.startUnauthFlow("brand-1", "install-1");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("brand-1", started.getStringExtra(ConversationActivity.EXTRA_BRAND_ID));
        Activity screen = Robolectric.buildActivity(ConversationActivity.class, started).setup().get();
        assertEquals("Conversation", screen.getTitle().toString());
    }

    @Test
    public void anEmptyAccountIdOpensNothing() {
        module.startUnauthFlow("", "install-1");

        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void logoutClearsWhatInitialisationStored() {
        module.startUnauthFlow("brand-1", "install-1");
        assertEquals("YOUR_APP_ID", appLevelPreference("APP_ID_PREFERENCE_KEY"));

        module.logout("brand-1", "install-1");

        assertNull(appLevelPreference("APP_ID_PREFERENCE_KEY"));
    }

    private String appLevelPreference(String key) {
        return PreferenceManager.getInstance().getStringValue(key, "appLevelPreferences", null);
    }
}
