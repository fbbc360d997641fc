/*
 * Robolectric tests of analytics and log upload against a StubServer. Each test points the loggos
 * client at the stub's domain for account acc-1, then waits until the account's loggos list on the
 * stub receives the expected report. setUp starts a new server and registers the account, and
 * tearDown closes it.
 */
package com.evdedex.infra.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.messaging.HostApp;
import com.evdedex.stubs.server.Account;
import com.evdedex.stubs.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsServiceTest {

    private StubServer server;
    private Account account;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        InfraCore.instance.init(context);
        server = StubServer.start();
        account = server.register("acc-1");
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void eventsAreUploadedToLoggosTenAtATime() throws Exception {
        InfraCore.instance.getLoggosClient().init(StubServer.DOMAIN, "acc-1", new ArrayList<>());
        // The SDK's init sets analytics up for the account and the host app.
        HostApp.init(context, "acc-1");

        // Nine events are tracked here, and after a 300 ms pause the stub must still have received
        // no report.
        for (int i = 0; i < 9; i++) {
            LPAnalytics.ConsumerAction.instance.trackClickStructuredContent(null, "en", false, "link" + i);
        }
        Thread.sleep(300);
        assertTrue(account.loggos.isEmpty());
        // The tenth event fills the batch, so a single report holding all ten events must be
        // uploaded.
        LPAnalytics.ConsumerAction.instance.trackClickStructuredContent(null, "en", true, "link9");

        HostApp.await(() -> !account.loggos.isEmpty());
        JSONObject report = account.loggos.get(0);
        assertEquals("analytics", report.getString("type"));
        // The report carries the host app's name in its user properties.
        assertEquals("app-1", report.getJSONObject("userProperties").getString("hostAppName"));
        JSONArray events = report.getJSONArray("events");
        assertEquals(10, events.length());
        // Events keep their order: index 9 is the tenth event, link9, and its params also carry
        // the account id.
        JSONObject last = events.getJSONObject(9);
        assertEquals("CLICK_STRUCTURED_CONTENT", last.getString("event"));
        assertEquals("acc-1", last.getJSONObject("params").getString("accountID"));
        assertEquals("link9", last.getJSONObject("params").getString("action"));
    }

    @Test
    public void theLogHistoryKeptAtAnErrorIsUploadedWhenLoggosIsSet() throws Exception {
        InfraCore.instance.getLoggosClient().init(StubServer.DOMAIN, "acc-1", new ArrayList<>());
        // An error is logged and the loggos client is then initialized a second time. The test
        // passes only if an uploaded entry's lines hold the error's message.
        AppLogger.INSTANCE.error("Test", ErrorCodes.ERR_0000000F, "the failure to report");

        InfraCore.instance.getLoggosClient().init(StubServer.DOMAIN, "acc-1", new ArrayList<>());

        HostApp.await(() -> account.loggos.stream().anyMatch(entry -> entry.optString("lines").contains("the failure to report")));
    }
}
