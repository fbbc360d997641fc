// Stand-in for the SDK's servers (CSDS, LPTag, Loggos, Event Manager, ...), which can't be had: one
// https server on 127.0.0.1:18443, the address that the service domains in res/values name. Each
// endpoint answers from what it was sent and what this server stores. Compiled with the tests.
package com.evdedex.stubs.server;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Start it with {@link #start()} and close it after the test. Register the accounts that it knows
 * with {@link #register}; read what an endpoint received from the {@link Account} or from
 * {@link #received()}. Endpoints are added by route: each group of them has its own class that adds
 * its routes in {@link #StubServer()} (InfraEndpoints, MonitoringEndpoints, MessagingEndpoints,
 * ConversationEndpoints, SendEndpoints, FilesEndpoints).
 */
public final class StubServer implements AutoCloseable {

    public static final int PORT = 18443;
    /** The domain that the SDK's settings name, and that CSDS hands out for every service. */
    public static final String DOMAIN = "localhost:" + PORT;

    /** The certificate authority that the JVM is made to trust, and the server's certificate. */
    private static HeldCertificate root;
    private static HeldCertificate certificate;

    private final MockWebServer server = new MockWebServer();
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final List<RecordedRequest> received = new CopyOnWriteArrayList<>();
    /** The app configuration that the configuration endpoint serves; tests may put into it. */
    public final JSONObject configuration = new JSONObject();
    /** The IDP and the messaging socket: add socket request types and push through it. */
    public final MessagingEndpoints messaging;
    /** The consumer's conversation actions, the history and agents' profiles, and the agent's side of conversations. */
    public final ConversationEndpoints conversations;
    /** The consumer's new conversations and published messages. */
    public final SendEndpoints send;

    /** What one route answers, given the path's groups, the request and this server. */
    public interface Endpoint {
        MockResponse answer(Matcher path, RecordedRequest request, StubServer server) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Endpoint endpoint;

        Route(String method, Pattern path, Endpoint endpoint) {
            this.method = method;
            this.path = path;
            this.endpoint = endpoint;
        }
    }

    private StubServer() {
        InfraEndpoints.addTo(this);
        MonitoringEndpoints.addTo(this);
        messaging = new MessagingEndpoints(this);
        conversations = new ConversationEndpoints(this);
        send = new SendEndpoints(this);
        FilesEndpoints.addTo(this);
    }

    /**
     * Starts a server on 127.0.0.1:18443 with https, and has this JVM trust its certificate (through
     * the javax.net.ssl.trustStore setting, which every new OkHttp client reads).
     */
    public static StubServer start() throws IOException, GeneralSecurityException {
        trustCertificate();
        // The port is fixed, and another test JVM on the machine may hold it: wait for it, 2 min at most.
        for (int attempt = 1; ; attempt++) {
            StubServer stub = new StubServer();
            HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                    .heldCertificate(certificate, root.certificate())
                    .build();
            stub.server.useHttps(serverCertificates.sslSocketFactory());
            stub.server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return stub.dispatch(request);
                }
            });
            try {
                stub.server.start(InetAddress.getByName("127.0.0.1"), PORT);
                return stub;
            } catch (BindException e) {
                if (attempt == 1200) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw new IOException(interrupted);
                }
            }
        }
    }

    private static synchronized void trustCertificate() throws IOException, GeneralSecurityException {
        if (root != null) {
            return;
        }
        root = new HeldCertificate.Builder().certificateAuthority(0).commonName("stub-server-ca").build();
        certificate = new HeldCertificate.Builder()
                .commonName("localhost")
                .addSubjectAlternativeName("localhost")
                .addSubjectAlternativeName("127.0.0.1")
                .signedBy(root)
                .build();
        char[] password = "stub-server".toCharArray();
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, password);
        trustStore.setCertificateEntry("stub-server-ca", root.certificate());
        File file = File.createTempFile("stub-server-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, password);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(password));
    }

    /** Adds a route; later routes are tried after earlier ones. */
    public void route(String method, String pathRegex, Endpoint endpoint) {
        routes.add(new Route(method, Pattern.compile(pathRegex), endpoint));
    }

    /** Makes an account known to every endpoint, and returns what the server stores for it. */
    public Account register(String accountId) {
        return accounts.computeIfAbsent(accountId, Account::new);
    }

    /** The account's stored state, or null for an account that was never registered. */
    public Account account(String accountId) {
        return accounts.get(accountId);
    }

    /** Every request received, in order. */
    public List<RecordedRequest> received() {
        return received;
    }

    private MockResponse dispatch(RecordedRequest request) {
        received.add(request);
        String path = request.getUrl().encodedPath();
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (route.method.equals(request.getMethod()) && matcher.matches()) {
                try {
                    return route.endpoint.answer(matcher, request, this);
                } catch (Exception e) {
                    return json(400, "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
                }
            }
        }
        return json(404, "{\"error\":\"no such endpoint\"}");
    }

    /** A response with a JSON body. */
    public static MockResponse json(int code, String body) {
        return new MockResponse.Builder().code(code).addHeader("Content-Type", "application/json").body(body).build();
    }

    @Override
    public void close() {
        server.close();
    }
}
