package com.evdedex.infra.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.Recorder;
import com.evdedex.infra.network.http.body.JsonArrayBody;
import com.evdedex.infra.network.http.request.GetRequest;
import com.evdedex.infra.network.http.request.PostRequest;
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

import java.util.Arrays;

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
    public void getReachesOnSuccessWithTheBody() throws Exception {
        server.configuration.put("feature", true);
        GetRequest request = new GetRequest("https://" + StubServer.DOMAIN + "/mobile/configuration/androidConfig.json");
        Recorder<String> result = new Recorder<>();
        request.setCallback(result);

        HttpHandler.send(request);

        assertEquals(true, new JSONObject(result.value()).getBoolean("feature"));
        assertEquals("ANDROID", server.received().get(0).getHeaders().get("User-Agent"));
    }

    @Test
    public void nonSuccessStatusReachesTheErrorPathWithCodeAndBody() throws Exception {
        GetRequest request = new GetRequest("https://" + StubServer.DOMAIN + "/lptag/api/account/unknown/configuration/applications/taglets/");
        Recorder<String> result = new Recorder<>();
        request.setCallback(result);

        HttpHandler.execute(request);

        String message = result.error().getMessage();
        assertTrue(message, message.contains("response code: 404") && message.contains("account not found"));
    }

    @Test
    public void postSendsHeaderLinesAndJsonBody() throws Exception {
        Account account = server.register("acc-1");
        PostRequest request = new PostRequest("https://" + StubServer.DOMAIN + "/eventmanager/api/account/acc-1/events");
        request.setHeaders(Arrays.asList("authorization: bearer t-1"));
        request.setBody(new JsonArrayBody(new JSONArray().put(new JSONObject().put("eventType", "read"))));
        Recorder<String> result = new Recorder<>();
        request.setCallback(result);

        HttpHandler.execute(request, 0);

        assertEquals(1, new JSONObject(result.value()).getInt("accepted"));
        assertEquals("read", account.events.get(0).getString("eventType"));
        assertEquals("t-1", account.events.get(0).getString("token"));
    }
}
