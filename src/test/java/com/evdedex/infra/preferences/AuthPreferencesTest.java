/*
 * Round-trips a Consumer through AuthPreferences: it stores the consumer for an account, reads it
 * back and checks every field, including the auth settings and pinning keys. It also dumps the raw
 * "lp_auth_shared_pref" SharedPreferences to check that the token, consumer id and pin do not
 * appear as plain text. InfraCore is initialised before getInstance is called. Storing null for
 * the account then clears the entry.
 */
package com.evdedex.infra.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.auth.AuthType;
import com.evdedex.infra.auth.AuthenticationParams;
import com.evdedex.infra.model.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AuthPreferencesTest {

    @Test
    public void theCachedConsumerIsStoredEncryptedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        InfraCore.instance.init(context);
        AuthPreferences preferences = AuthPreferences.Companion.getInstance(context);
        AuthenticationParams settings = new AuthenticationParams(AuthType.UN_AUTH);
        settings.setAuthKey("auth-key");
        settings.addPinningKey("sha256/pin");

        preferences.setCachedConsumer("acc-1", new Consumer(settings, "acc-1", "consumer-1", "original-1", "token-1"));

        Consumer consumer = preferences.getCachedConsumer("acc-1");
        assertEquals("consumer-1", consumer.getConsumerId());
        assertEquals("original-1", consumer.getOriginalConsumerId());
        assertEquals("token-1", consumer.getLpToken());
        assertEquals(AuthType.UN_AUTH, consumer.getAccountSettings().getAuthType());
        assertEquals("auth-key", consumer.getAccountSettings().getAuthKey());
        assertEquals(Collections.singletonList("sha256/pin"), consumer.getAccountSettings().getPinningKeys());
        String stored = context.getSharedPreferences("lp_auth_shared_pref", Context.MODE_PRIVATE).getAll().toString();
        // getAll().toString() renders every stored key and value. The assertion fails if any of
        // the three plain values appears in it, and the dump is passed as the failure message.
        assertFalse(stored, stored.contains("token-1") || stored.contains("consumer-1") || stored.contains("sha256/pin"));

        // Passing null removes the cached consumer, so the next read returns null.
        preferences.setCachedConsumer("acc-1", null);
        assertNull(preferences.getCachedConsumer("acc-1"));
    }
}
