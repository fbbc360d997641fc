/*
 * Checks that HttpHandler sends a non-success response to the request's error callback. The
 * exception message must carry both the status code and the response body. Before each test,
 * InfraCore is initialised and a StubServer is started; the server is closed after each test.
 */
package com.evdedex.infra.network.http;

import static org.junit.Assert.assertTrue;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.Recorder;
import com.evdedex.infra.network.http.request.GetRequest;
import com.evdedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpHandlerTest {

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
    public void nonSuccessStatusReachesTheErrorPathWithCodeAndBody() throws Exception {
        // The stub answers an unknown account's path with 404 and a body naming the failure.
        GetRequest request = new GetRequest("https://" + StubServer.DOMAIN + "/lptag/api/account/unknown/configuration/applications/taglets/");
        Recorder<String> result = new Recorder<>();
        request.setCallback(result);

        HttpHandler.execute(request);

        String message = result.error().getMessage();
        // The message is passed to assertTrue so a failure shows what the error actually said.
        assertTrue(message, message.contains("response code: 404") && message.contains("account not found"));
    }
}
