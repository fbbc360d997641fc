// Stand-in for the SDK's servers: what com.evdedex.messaging connects to (the IDP token endpoint
// and the messaging socket).
package com.evdedex.stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The IDP issues a consumer (id and token) to a device, and keeps it per account; the socket
 * (wss://DOMAIN/ws_api/account/{account}/messaging/consumer, with the consumer's token as bearer)
 * answers each request {id, type, kind:"req", body} by its type with {kind:"resp", reqId, code,
 * type, body}, and pushes {kind:"notification", type, body}. A request type is added with
 * {@link #onRequest}; a subscription is answered with the consumer's conversations as changes, and
 * {@link #conversationChanged} pushes a conversation's change to its consumer's subscriptions.
 */
public final class MessagingEndpoints {

    /** Answers one request of a socket session: the reply's code, type and body (see {@link #reply}); null holds the reply back. */
    public interface SocketRequest {
        JSONObject answer(Session session, JSONObject request) throws Exception;
    }

    private final StubServer server;
    private final Map<String, SocketRequest> requests = new ConcurrentHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();

    MessagingEndpoints(StubServer server) {
        this.server = server;
        server.route("POST", "/api/account/([^/]+)/consumer/authorize", this::authorize);
        server.route("GET", "/ws_api/account/([^/]+)/messaging/consumer", this::socket);
        onRequest("GetClock", (session, request) ->
                reply(200, "GetClockResponse", new JSONObject().put("currentTime", System.currentTimeMillis())));
        onRequest("cqm.SubscribeExConversations", MessagingEndpoints::subscribe);
        onRequest("userprofile.GetUserProfile", MessagingEndpoints::userProfile);
    }

    /** Has the socket answer requests of this type (replacing an earlier answer). */
    public void onRequest(String type, SocketRequest answer) {
        requests.put(type, answer);
    }

    /** The answer that requests of this type get now; null when none. */
    public SocketRequest answerOf(String type) {
        return requests.get(type);
    }

    /** A reply's code, type and body; a code of 400 or more goes as a StringResponse with the body as text. */
    public static JSONObject reply(int code, String type, Object body) throws JSONException {
        return new JSONObject().put("code", code).put("type", code >= 400 ? "StringResponse" : type)
                .put("body", code >= 400 ? String.valueOf(body) : body);
    }

    /** The socket sessions open now. */
    public List<Session> sessions() {
        return sessions;
    }

    /**
     * Pushes the account's conversation (as it now is in {@link Account#conversations}) to every
     * subscription of its consumer.
     */
    public void conversationChanged(String accountId, String conversationId) throws Exception {
        Account account = server.account(accountId);
        JSONObject conversation = account.conversations.get(conversationId);
        String consumerId = consumerOf(conversation);
        for (Session session : sessions) {
            if (session.account != account || session.subscriptionId == null
                    || !session.consumer.getString("consumerId").equals(consumerId)) {
                continue;
            }
            JSONObject change = new JSONObject().put("type", "UPSERT")
                    .put("result", new JSONObject().put("convId", conversationId).put("conversationDetails", conversation));
            session.push("cqm.ExConversationChangeNotification", new JSONObject().put("subscriptionId", session.subscriptionId)
                    .put("changes", new JSONArray().put(change)));
        }
    }

    static String consumerOf(JSONObject conversation) {
        JSONArray participants = conversation.optJSONArray("participants");
        for (int i = 0; participants != null && i < participants.length(); i++) {
            if ("CONSUMER".equals(participants.optJSONObject(i).optString("role"))) {
                return participants.optJSONObject(i).optString("id");
            }
        }
        return null;
    }

    /** The consumer of this device (and connector id), made on its first request. */
    private MockResponse authorize(Matcher path, RecordedRequest request, StubServer server) throws Exception {
        Account account = server.account(path.group(1));
        if (account == null) {
            return StubServer.json(404, "{\"error\":\"account not found\"}");
        }
        JSONObject body = new JSONObject(request.getBody() == null ? "{}" : request.getBody().utf8());
        String deviceId = body.optString("deviceId");
        String connectorId = body.optString("connectorId", null);
        if (deviceId.isEmpty() || (connectorId != null && !connectorId.equals(account.connectorId))) {
            return StubServer.json(401, "{\"error\":\"unknown device or connector\"}");
        }
        JSONObject consumer = null;
        for (JSONObject known : account.consumers.values()) {
            if (known.getString("deviceId").equals(deviceId) && String.valueOf(connectorId).equals(known.optString("connectorId", "null"))) {
                consumer = known;
            }
        }
        if (consumer == null) {
            consumer = new JSONObject().put("consumerId", UUID.randomUUID().toString()).put("token", UUID.randomUUID().toString())
                    .put("deviceId", deviceId).put("connectorId", connectorId).put("firstName", "").put("lastName", "");
            account.consumers.put(consumer.getString("consumerId"), consumer);
        }
        return StubServer.json(200, new JSONObject().put("consumerId", consumer.getString("consumerId"))
                .put("token", consumer.getString("token")).toString());
    }

    /** Upgrades to a socket session of the consumer whose token came as bearer. */
    private MockResponse socket(Matcher path, RecordedRequest request, StubServer server) {
        Account account = server.account(path.group(1));
        String authorization = request.getHeaders().get("authorization");
        JSONObject consumer = null;
        for (JSONObject known : account == null ? new java.util.ArrayList<JSONObject>() : account.consumers.values()) {
            if (("bearer " + known.optString("token")).equals(authorization)) {
                consumer = known;
            }
        }
        if (consumer == null) {
            return StubServer.json(401, "{\"error\":\"unknown consumer\"}");
        }
        return new MockResponse.Builder().webSocketUpgrade(new Session(account, consumer)).build();
    }

    private static JSONObject subscribe(Session session, JSONObject request) throws Exception {
        JSONObject body = request.getJSONObject("body");
        if (!session.consumer.getString("consumerId").equals(body.optString("consumerId"))) {
            return reply(403, null, "not this consumer's conversations");
        }
        session.subscriptionId = UUID.randomUUID().toString();
        session.webSocket.send(reply(200, "cqm.SubscribeExConversationsResponse", new JSONObject().put("subscriptionId", session.subscriptionId))
                .put("kind", "resp").put("reqId", request.opt("id")).toString());
        // Then the consumer's conversations in the states that it names, if any, as their changes.
        JSONArray changes = new JSONArray();
        String states = String.valueOf(body.optJSONArray("convState"));
        for (JSONObject conversation : session.account.conversations.values()) {
            if (session.consumer.getString("consumerId").equals(consumerOf(conversation)) && states.contains("\"" + conversation.getString("state") + "\"")) {
                changes.put(new JSONObject().put("type", "UPSERT").put("result", new JSONObject()
                        .put("convId", conversation.getString("convId")).put("conversationDetails", conversation)));
            }
        }
        if (changes.length() > 0) {
            session.push("cqm.ExConversationChangeNotification", new JSONObject().put("subscriptionId", session.subscriptionId).put("changes", changes));
        }
        return null;
    }

    private static JSONObject userProfile(Session session, JSONObject request) throws Exception {
        JSONObject user = session.account.consumers.get(request.optString("body"));
        if (user == null) {
            return reply(404, null, "user not found");
        }
        return reply(200, "userprofile.GetUserProfileResponse", new JSONObject().put("userId", user.getString("consumerId"))
                .put("firstName", user.optString("firstName")).put("lastName", user.optString("lastName")));
    }

    /** One open socket: the account and consumer it is for, and its subscription. */
    public final class Session extends WebSocketListener {
        public final Account account;
        public final JSONObject consumer;
        public volatile String subscriptionId;
        private volatile WebSocket webSocket;

        Session(Account account, JSONObject consumer) {
            this.account = account;
            this.consumer = consumer;
        }

        public void push(String type, JSONObject body) throws Exception {
            webSocket.send(new JSONObject().put("kind", "notification").put("type", type).put("body", body).toString());
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            this.webSocket = webSocket;
            sessions.add(this);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                JSONObject request = new JSONObject(text);
                account.socketRequests.add(request);
                SocketRequest answer = requests.get(request.optString("type"));
                JSONObject reply;
                try {
                    reply = answer == null ? reply(400, null, "unknown request type " + request.optString("type")) : answer.answer(this, request);
                } catch (Exception e) {
                    reply = reply(400, null, e.getMessage());
                }
                if (reply != null) {
                    webSocket.send(reply.put("kind", "resp").put("reqId", request.opt("id")).toString());
                }
            } catch (JSONException e) {
                webSocket.close(1003, "not a request");
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            sessions.remove(this);
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sessions.remove(this);
        }
    }
}
