/*
 * Runs each service request (CsdsRequest, LptagRequest, ConfigurationRequest, BadgeCounterRequest)
 * against a StubServer and reads the outcome from the Recorder passed in as its callback. Each
 * test first sets up the server's state by registering an account, adding a route or filling a
 * map. It then executes the request and checks either value() or error(). The domains come from
 * the app's string resources, so the requests go to the same hosts the library is configured with.
 */
package com.evdedex.infra.network.http.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.Recorder;
import com.evdedex.infra.model.LptagConfig;
import com.evdedex.resources.ResourceIds;
import com.evdedex.stubs.server.StubServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;

import javax.net.ssl.SSLPeerUnverifiedException;

@RunWith(RobolectricTestRunner.class)
public class ServiceRequestsTest {

    private StubServer server;
    private String csdsDomain;
    private String lptagDomain;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        InfraCore.instance.init(context);
        // csds and lptag domains are read from resources rather than hard-coded, keeping the test
        // aligned with the library's own configuration.
        csdsDomain = context.getString(ResourceIds.StringIds.csds_url);
        lptagDomain = context.getString(ResourceIds.StringIds.lptag_domain);
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void csdsGivesTheAccountsServiceDomains() throws Exception {
        // Registering makes acc-1 known to the stub; any other account id is answered as unknown.
        server.register("acc-1");
        Recorder<HashMap<String, String>> result = new Recorder<>();

        new CsdsRequest(csdsDomain, "acc-1", null, result).execute();

        HashMap<String, String> services = result.value();
        assertEquals(StubServer.DOMAIN, services.get("asyncMessagingEnt"));
        assertEquals(StubServer.DOMAIN, services.get("eventManager"));
        // The stub returns eleven service entries; the two checked map to the stub's own domain.
        assertEquals(11, services.size());
    }

    @Test
    public void csdsForAnUnknownAccountOrAnErrorObjectFails() throws Exception {
        Recorder<HashMap<String, String>> result = new Recorder<>();

        // An unregistered account ends on the error path with the server's "Brand not found" text.
        new CsdsRequest(csdsDomain, "unknown", null, result).execute();

        assertTrue(result.error().getMessage().contains("Brand not found"));

        // A server that answers with an error object, without baseURIs.
        server.route("GET", "/down/csdr/account/.*", (path, request, stub) -> StubServer.json(200, "{\"error\":\"unavailable\"}"));
        Recorder<HashMap<String, String>> down = new Recorder<>();
        new CsdsRequest(StubServer.DOMAIN + "/down", "acc-1", null, down).execute();
        assertTrue(down.error() instanceof JSONException);
    }

    @Test
    public void lptagGivesTheAccountsAutoMessagesAndDefaultsOnAnError() throws Exception {
        // autoMessages is set on the registered account so that its lptag configuration reports
        // auto messages.
        server.register("acc-1").autoMessages = true;
        Recorder<LptagConfig> known = new Recorder<>();
        Recorder<LptagConfig> unknown = new Recorder<>();

        new LptagRequest(lptagDomain, "acc-1", null, known).execute();
        new LptagRequest(lptagDomain, "unknown", null, unknown).execute();

        assertTrue(known.value().isAutoMessage());
        // An unknown account does not fail; it yields a default configuration with auto messages
        // off.
        assertFalse(unknown.value().isAutoMessage());
    }

    @Test
    public void lptagFailsWhenThePinDoesNotMatch() throws Exception {
        server.register("acc-1");
        Recorder<LptagConfig> result = new Recorder<>();
        // A single pin that the test expects the stub's certificate not to match. The other tests
        // pass null for the pins and succeed.
        String otherPin = "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";

        new LptagRequest(lptagDomain, "acc-1", Collections.singletonList(otherPin), result).execute();

        // A pin mismatch surfaces as SSLPeerUnverifiedException on the error path.
        assertTrue(result.error() instanceof SSLPeerUnverifiedException);
    }

    @Test
    public void configurationGivesTheServersConfiguration() throws Exception {
        // Values put in the server's configuration map come back in the JSON text the request
        // delivers.
        server.configuration.put("max_retries", 3);
        Recorder<String> result = new Recorder<>();

        new ConfigurationRequest(StubServer.DOMAIN, null, result).execute();

        assertEquals(3, new JSONObject(result.value()).getInt("max_retries"));
    }

    @Test
    public void badgeCounterGivesTheConsumersUnreadCountAndFailsForAnUnknownToken() throws Exception {
        // Only token-1 has an unread count (4); token-2 is unknown to the stub.
        server.register("acc-1").unreadByToken.put("token-1", 4);
        String pusherUrl = "https://" + StubServer.DOMAIN + "/api/account/acc-1/device/unread-count";
        Recorder<String> known = new Recorder<>();
        Recorder<String> unknown = new Recorder<>();

        new BadgeCounterRequest(pusherUrl, "token-1", null, known).execute();
        new BadgeCounterRequest(pusherUrl, "token-2", null, unknown).execute();

        assertEquals(4, new JSONObject(known.value()).getInt("unreadCount"));
        // The unknown token fails, and the body with internalCode 23 appears in the error message.
        assertTrue(unknown.error().getMessage().contains("\"internalCode\":23"));
    }
}
