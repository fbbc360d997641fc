/*
 * Drives getEngagement through EvdeDex.init against a local StubServer, whose registered accounts
 * decide what each request gets. The tests check both the answers and the requests that reached
 * the server. Each test registers an account or leaves it out, initialises, and then calls
 * getEngagement with a Result callback whose latch the test thread waits on. The server is started
 * for each test, and tearDown logs the SDK out and closes the server; one test calls tearDown
 * itself to reach the logged-out state.
 */
package com.evdedex.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evdedex.infra.InfraCore;
import com.evdedex.messaging.HostApp;
import com.evdedex.infra.callbacks.InitCallback;
import com.evdedex.infra.InitProperties;
import com.evdedex.infra.MonitoringInitParams;
import com.evdedex.infra.utils.LanguageUtils;
import com.evdedex.messaging.EvdeDex;
import com.evdedex.messaging.callbacks.LogoutCallback;
import com.evdedex.monitoring.model.LPMonitoringIdentity;
import com.evdedex.monitoring.requests.response.EngagementResponse;
import com.evdedex.monitoring.sdk.callbacks.EngagementCallback;
import com.evdedex.monitoring.sdk.callbacks.EngagementError;
import com.evdedex.stubs.server.Account;
import com.evdedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import mockwebserver3.RecordedRequest;

/** Monitoring as the SDK's facade initialises it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {

    private Context context;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        // Logs out the same account and install id that init uses; both callbacks are empty since
        // nothing waits on the outcome.
        EvdeDex.logOut(context, "acc-1", "install-1", new LogoutCallback() {
            @Override
            public void onLogoutSucceeded() {
            }

            @Override
            public void onLogoutFailed() {
            }
        });
        server.close();
    }

    @Test
    public void getEngagementGivesTheConnectorIdSetsTheLanguageAndKeepsTheVisitor() throws Exception {
        Account account = server.register("acc-1");
        account.connectorId = "connector-1";
        account.language = "fr";
        init("acc-1");

        // Two calls in a row: the second must reuse the visitor and session the first one got.
        EngagementResponse first = getEngagement().response();
        EngagementResponse second = getEngagement().response();

        assertEquals("connector-1", first.getEngagementDetailsList().get(0).getConnectorId());
        // The language is not checked at once; the test waits on the condition instead.
        HostApp.await(() -> "fr".equals(LanguageUtils.getInstance().getLanguage()));
        assertEquals(first.getVisitorId(), second.getVisitorId());
        assertEquals(first.getSessionId(), second.getSessionId());
    }

    @Test
    public void anAccountNotLoadedErrorIsRetriedWithTheVisitorIdItGave() throws Exception {
        Account account = server.register("acc-1");
        account.connectorId = "connector-1";
        // One failed engagement answer comes first, so the SDK must retry and send as vid the
        // visitor id that the failed answer gave.
        account.engagementFailures = 1;
        init("acc-1");

        EngagementResponse response = getEngagement().response();

        // Only requests whose path ends in /engagement count as tries; the first is the failure
        // and the second is the retry.
        List<RecordedRequest> tries = server.received().stream()
                .filter(request -> request.getUrl().encodedPath().endsWith("/engagement")).collect(Collectors.toList());
        assertEquals(2, tries.size());
        assertEquals(response.getVisitorId(), tries.get(1).getUrl().queryParameter("vid"));
        assertEquals("connector-1", response.getEngagementDetailsList().get(0).getConnectorId());
    }

    @Test
    public void aServerErrorThatOutlastsTheRetriesAnswersRequestError() throws Exception {
        Account account = server.register("acc-1");
        // Ten failures are more than the retries made before giving up, so the answer is an error
        // rather than a response.
        account.engagementFailures = 10;
        init("acc-1");

        assertEquals(EngagementError.REQUEST_ERROR, getEngagement().error());
    }

    @Test
    public void anAccountThatCsdsDoesNotKnowAnswersCsdsError() throws Exception {
        // 'unknown' is never registered on the server, which the SDK reports as CSDS_ERROR.
        init("unknown");

        assertEquals(EngagementError.CSDS_ERROR, getEngagement().error());
    }

    @Test
    public void offlineGetEngagementAnswersNoNetwork() throws Exception {
        server.register("acc-1");
        init("acc-1");
        ConnectivityManager manager = (ConnectivityManager) InfraCore.instance.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(manager);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network is how the shadow reports no connection. The old network is
        // restored in finally so a failed assertion cannot leave later tests offline.
        shadow.setActiveNetworkInfo(null);
        try {
            assertEquals(EngagementError.NO_NETWORK, getEngagement().error());
        } finally {
            shadow.setActiveNetworkInfo(network);
        }
    }

    @Test
    public void afterLogoutGetEngagementAnswersNotInitialized() throws Exception {
        server.register("acc-1");
        init("acc-1");
        assertTrue(Monitoring.getInstance().isInitialized());

        // Logs out in the middle of the test; the @After run then logs out and closes the server
        // again.
        tearDown();

        assertEquals(EngagementError.NOT_INITIALIZED, getEngagement().error());
    }

    private void init(String accountId) {
        // The init callbacks are empty, so tests learn of failures only through getEngagement's
        // answer.
        EvdeDex.init(context, new InitProperties(accountId, "app-1", new MonitoringInitParams("install-1"), new InitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
            }
        }));
    }

    private Result getEngagement() {
        Result result = new Result();
        // Asks with one empty identity; the answer arrives later through the Result callback.
        Monitoring.getInstance().getEngagement(context, Collections.singletonList(new LPMonitoringIdentity()), null, result);
        return result;
    }

    /** Keeps what getEngagement answers, and waits for it. */
    private static final class Result implements EngagementCallback {
        /**
         * Counted down once by whichever callback fires, which lets response or error wait for it.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile so the waiting test thread sees a value set by the thread that runs the
         * callback.
         */
        private volatile EngagementResponse response;
        private volatile EngagementError error;

        @Override
        public void onSuccess(EngagementResponse response) {
            this.response = response;
            done.countDown();
        }

        @Override
        public void onError(EngagementError error, Exception exception) {
            this.error = error;
            done.countDown();
        }

        EngagementResponse response() throws InterruptedException {
            // A success must arrive within ten seconds and with no error set.
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            assertEquals(null, error);
            return response;
        }

        EngagementError error() throws InterruptedException {
            // Four retries, 2 to 5 s apart, come before a request error.
            assertTrue("no answer", done.await(30, TimeUnit.SECONDS));
            return error;
        }
    }
}
