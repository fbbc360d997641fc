// Stand-in for the SDK's servers: the consumer's conversation actions on the messaging socket
// (close, urgency, CSAT, chat state, delivery statuses, message queries), the history of closed
// conversations and the agents' profiles over https, and the agent's side of a conversation, which
// the tests and the example drive through the public methods.
package com.evdedex.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;
import okhttp3.HttpUrl;

/**
 * A conversation is kept in {@link Account#conversations} as the details that its change pushes
 * carry ({convId, state, stage, startTs, endTs, participants, dialogs, ttr, csat, closeReason}); its
 * dialogs are also in {@link Account#dialogs}, the main one having the conversation's id; each
 * dialog's message events ({sequence, dialogId, eventId, originatorId, originatorMetadata,
 * serverTimestamp, event}) are in {@link Account#messages}.
 */
public final class ConversationEndpoints {

    /** How many conversations a page of the history holds at most. */
    public volatile int historyPageSize = 100;

    private final StubServer server;

    ConversationEndpoints(StubServer server) {
        this.server = server;
        MessagingEndpoints messaging = server.messaging;
        messaging.onRequest("cm.UpdateConversationField", this::updateField);
        messaging.onRequest("ms.PublishEvent", ConversationEndpoints::publishEvent);
        messaging.onRequest("ms.QueryMessages", ConversationEndpoints::queryMessages);
        server.route("GET", "/api/account/([^/]+)/configuration/le-users/users/([^/]+)", ConversationEndpoints::agentProfile);
        server.route("GET", "/messaging_history/api/account/([^/]+)/conversations/consumer/metadata/search", this::history);
        server.route("GET", "/messaging_history/api/account/([^/]+)/conversations/conversation/content/search", ConversationEndpoints::historyMessages);
    }

    /** Opens a conversation of the consumer with its main dialog, pushes it, and gives its id. */
    public String openConversation(String accountId, String consumerId) throws Exception {
        Account account = server.account(accountId);
        String conversationId = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        JSONArray participants = new JSONArray().put(participant(consumerId, "CONSUMER"));
        JSONObject dialog = new JSONObject().put("dialogId", conversationId).put("convId", conversationId).put("state", "OPEN")
                .put("dialogType", "MAIN").put("channelType", "MESSAGING").put("creationTs", now)
                .put("participantsDetails", new JSONArray().put(participant(consumerId, "CONSUMER")));
        JSONObject conversation = new JSONObject().put("convId", conversationId).put("brandId", accountId).put("state", "OPEN")
                .put("stage", "OPEN").put("startTs", now).put("participants", participants).put("dialogs", new JSONArray().put(dialog))
                .put("ttr", new JSONObject().put("ttrType", "NORMAL").put("value", 600));
        account.dialogs.put(conversationId, dialog);
        account.messages.put(conversationId, new CopyOnWriteArrayList<>());
        account.conversations.put(conversationId, conversation);
        server.messaging.conversationChanged(accountId, conversationId);
        return conversationId;
    }

    /** Assigns the agent to the conversation and its main dialog, and pushes it. */
    public void assignAgent(String accountId, String conversationId, String agentId) throws Exception {
        Account account = server.account(accountId);
        account.conversations.get(conversationId).getJSONArray("participants").put(participant(agentId, "ASSIGNED_AGENT"));
        account.dialogs.get(conversationId).getJSONArray("participantsDetails").put(participant(agentId, "ASSIGNED_AGENT"));
        server.messaging.conversationChanged(accountId, conversationId);
    }

    /** The agent writes in the conversation's main dialog; gives the message's sequence. */
    public int agentWrites(String accountId, String conversationId, String agentId, String text) throws Exception {
        JSONObject event = new JSONObject().put("type", "ContentEvent").put("contentType", "text/plain").put("message", text);
        return addEvent(server.account(accountId), conversationId, agentId, "ASSIGNED_AGENT", event);
    }

    /** The agent shares a file (its type such as "PDF", its bytes put in the account's storage); gives its relative path. */
    public String agentSharesFile(String accountId, String conversationId, String agentId, String caption, String fileType, byte[] bytes) throws Exception {
        String path = "/storage/" + accountId + "/" + UUID.randomUUID() + "." + fileType.toLowerCase(Locale.ROOT);
        server.account(accountId).files.put(path, bytes);
        JSONObject file = new JSONObject().put("caption", caption).put("relativePath", path).put("fileType", fileType);
        addEvent(server.account(accountId), conversationId, agentId, "ASSIGNED_AGENT",
                new JSONObject().put("type", "ContentEvent").put("contentType", "hosted/file").put("message", file));
        return path;
    }

    /** The agent starts or stops typing. */
    public void agentTypes(String accountId, String conversationId, String agentId, boolean typing) throws Exception {
        push(server.account(accountId), conversationId, new JSONObject().put("dialogId", conversationId).put("originatorId", agentId)
                .put("originatorMetadata", participant(agentId, "ASSIGNED_AGENT"))
                .put("event", new JSONObject().put("type", "ChatStateEvent").put("chatState", typing ? "COMPOSING" : "ACTIVE")));
    }

    /** Closes the conversation and its open dialogs (closedBy CONSUMER, AGENT or SYSTEM), and pushes it. */
    public void close(String accountId, String conversationId, String closedBy) throws Exception {
        Account account = server.account(accountId);
        JSONObject conversation = account.conversations.get(conversationId);
        long now = System.currentTimeMillis();
        synchronized (account) {
            JSONArray dialogs = conversation.getJSONArray("dialogs");
            for (int i = 0; i < dialogs.length(); i++) {
                if ("OPEN".equals(dialogs.getJSONObject(i).optString("state"))) {
                    dialogs.getJSONObject(i).put("state", "CLOSE").put("closedBy", closedBy).put("endTs", now);
                }
            }
            conversation.put("state", "CLOSE").put("stage", "CLOSE").put("closeReason", closedBy).put("endTs", now);
        }
        server.messaging.conversationChanged(accountId, conversationId);
    }

    private static JSONObject participant(String id, String role) throws Exception {
        return new JSONObject().put("id", id).put("role", role);
    }

    /** Adds an event to the dialog's messages with the next sequence, and pushes it; gives the sequence. */
    private int addEvent(Account account, String dialogId, String originatorId, String role, JSONObject event) throws Exception {
        JSONObject message;
        synchronized (account) {
            List<JSONObject> messages = account.messages.get(dialogId);
            message = new JSONObject().put("sequence", messages.size()).put("dialogId", dialogId).put("eventId", UUID.randomUUID().toString())
                    .put("originatorId", originatorId).put("originatorMetadata", participant(originatorId, role))
                    .put("serverTimestamp", System.currentTimeMillis()).put("event", event);
            messages.add(message);
        }
        push(account, dialogId, message);
        return message.getInt("sequence");
    }

    /** Pushes a dialog's event to the sessions of the conversation's consumer. */
    private void push(Account account, String dialogId, JSONObject event) throws Exception {
        String consumerId = MessagingEndpoints.consumerOf(account.conversations.get(account.dialogs.get(dialogId).getString("convId")));
        for (MessagingEndpoints.Session session : server.messaging.sessions()) {
            if (session.account == account && session.consumer.getString("consumerId").equals(consumerId)) {
                session.push("ms.MessagingEventNotification", new JSONObject().put("dialogId", dialogId).put("changes", new JSONArray().put(event)));
            }
        }
    }

    /** The consumer's own conversation; null for another's. */
    private static JSONObject conversationOf(MessagingEndpoints.Session session, String conversationId) throws Exception {
        JSONObject conversation = conversationId == null ? null : session.account.conversations.get(conversationId);
        boolean own = conversation != null && session.consumer.getString("consumerId").equals(MessagingEndpoints.consumerOf(conversation));
        return own ? conversation : null;
    }

    /** Closes a dialog (DialogChange, the main one closing the conversation) or the conversation, or sets its TTR or CSAT. */
    private JSONObject updateField(MessagingEndpoints.Session session, JSONObject request) throws Exception {
        JSONObject body = request.getJSONObject("body");
        JSONObject field = body.getJSONObject("conversationField");
        String conversationId = body.getString("conversationId");
        JSONObject conversation = conversationOf(session, conversationId);
        if (conversation == null) {
            return MessagingEndpoints.reply(404, null, "no such conversation");
        }
        switch (field.getString("field")) {
            case "DialogChange":
                JSONObject dialog = field.getJSONObject("dialog");
                if (!"CLOSE".equals(dialog.optString("state")) || !"OPEN".equals(conversation.getString("state"))) {
                    return MessagingEndpoints.reply(400, null, "can't change the dialog");
                }
                close(session.account.id, conversationId, dialog.optString("closedBy", "CONSUMER"));
                break;
            case "ConversationStateField":
            case "Stage":
                if (!"CLOSE".equals(field.optString("conversationState", field.optString("stage"))) || !"OPEN".equals(conversation.getString("state"))) {
                    return MessagingEndpoints.reply(400, null, "can't change the conversation's state");
                }
                close(session.account.id, conversationId, "CONSUMER");
                break;
            case "TTRField":
                conversation.put("ttr", new JSONObject().put("ttrType", field.getString("ttrType")).put("value", field.optInt("value")));
                server.messaging.conversationChanged(session.account.id, conversationId);
                break;
            case "CSATRate":
                conversation.put("csat", new JSONObject().put("csatRate", field.opt("csatRate"))
                        .put("csatResolutionConfirmation", field.opt("csatResolutionConfirmation")).put("status", field.getString("status")));
                server.messaging.conversationChanged(session.account.id, conversationId);
                break;
            default:
                return MessagingEndpoints.reply(400, null, "unknown field " + field.getString("field"));
        }
        return MessagingEndpoints.reply(200, "StringResponse", "OK");
    }

    /**
     * The consumer's chat state (kept on the dialog as consumerChatState) and delivery statuses (kept
     * on the agent's messages as consumerStatus), which SendEndpoints hands on; others are refused.
     */
    private static JSONObject publishEvent(MessagingEndpoints.Session session, JSONObject request) throws Exception {
        JSONObject body = request.getJSONObject("body");
        JSONObject event = body.getJSONObject("event");
        JSONObject dialog = session.account.dialogs.get(body.optString("dialogId"));
        boolean mine = "ChatStateEvent".equals(event.optString("type")) || "AcceptStatusEvent".equals(event.optString("type"));
        if (!mine) {
            return MessagingEndpoints.reply(400, null, "unknown event " + event.optString("type"));
        }
        if (dialog == null || conversationOf(session, dialog.getString("convId")) == null) {
            return MessagingEndpoints.reply(404, null, "no such dialog");
        }
        if ("ChatStateEvent".equals(event.getString("type"))) {
            dialog.put("consumerChatState", event.getString("chatState"));
        } else {
            List<JSONObject> messages = session.account.messages.get(dialog.getString("dialogId"));
            JSONArray sequences = event.getJSONArray("sequenceList");
            for (int i = 0; i < sequences.length(); i++) {
                messages.get(sequences.getInt(i)).put("consumerStatus", event.getString("status"));
            }
        }
        return MessagingEndpoints.reply(200, "ms.PublishEventResponse", new JSONObject());
    }

    /** The dialog's message events newer than newerThanSequence (and older than olderThanSequence), maxQuantity at most. */
    private static JSONObject queryMessages(MessagingEndpoints.Session session, JSONObject request) throws Exception {
        JSONObject body = request.getJSONObject("body");
        JSONObject dialog = session.account.dialogs.get(body.getString("dialogId"));
        if (dialog == null || conversationOf(session, dialog.getString("convId")) == null) {
            return MessagingEndpoints.reply(404, null, "no such dialog");
        }
        JSONArray events = new JSONArray();
        for (JSONObject event : session.account.messages.get(body.getString("dialogId"))) {
            int sequence = event.getInt("sequence");
            if (sequence > body.getLong("newerThanSequence") && sequence < body.optLong("olderThanSequence", Long.MAX_VALUE)
                    && events.length() < body.optInt("maxQuantity", Integer.MAX_VALUE)) {
                events.put(event);
            }
        }
        return MessagingEndpoints.reply(200, "ms.QueryMessagesResponse", events);
    }

    private static MockResponse agentProfile(Matcher path, RecordedRequest request, StubServer server) {
        Account account = server.account(path.group(1));
        JSONObject agent = account == null ? null : account.agents.get(path.group(2));
        return agent == null ? StubServer.json(404, "{\"error\":\"no such agent\"}") : StubServer.json(200, agent.toString());
    }

    /** The consumer whose token came as bearer; null for none. */
    private static JSONObject consumer(Account account, RecordedRequest request) {
        String authorization = request.getHeaders().get("authorization");
        for (JSONObject consumer : account == null ? Collections.<JSONObject>emptyList() : account.consumers.values()) {
            if (authorization != null && authorization.equalsIgnoreCase("bearer " + consumer.optString("token"))) {
                return consumer;
            }
        }
        return null;
    }

    /**
     * A page of the consumer's closed conversations that started between startFrom and startTo,
     * newest first, from offset; _metadata.next.href is the next page's URL while there is one.
     */
    private MockResponse history(Matcher path, RecordedRequest request, StubServer server) throws Exception {
        Account account = server.account(path.group(1));
        JSONObject consumer = consumer(account, request);
        if (consumer == null) {
            return StubServer.json(401, "{\"error\":\"unknown consumer\"}");
        }
        HttpUrl url = request.getUrl();
        long from = Long.parseLong(url.queryParameter("startFrom"));
        long to = Long.parseLong(url.queryParameter("startTo"));
        List<JSONObject> closed = new ArrayList<>();
        for (JSONObject conversation : account.conversations.values()) {
            long start = conversation.getLong("startTs");
            if ("CLOSE".equals(conversation.getString("state")) && start >= from && start <= to
                    && consumer.getString("consumerId").equals(MessagingEndpoints.consumerOf(conversation))) {
                closed.add(conversation);
            }
        }
        closed.sort((a, b) -> Long.compare(b.optLong("startTs"), a.optLong("startTs")));
        int offset = Integer.parseInt(url.queryParameter("offset"));
        int end = Math.min(closed.size(), offset + Math.min(historyPageSize, Integer.parseInt(url.queryParameter("limit"))));
        JSONObject metadata = new JSONObject().put("count", closed.size());
        if (end < closed.size()) {
            metadata.put("next", new JSONObject().put("href", url.newBuilder().setQueryParameter("offset", String.valueOf(end)).build().toString()));
        }
        return StubServer.json(200, new JSONObject().put("conversationHistoryRecords", new JSONArray(closed.subList(Math.min(offset, end), end)))
                .put("_metadata", metadata).toString());
    }

    /** The message events of all the dialogs of one of the consumer's conversations. */
    private static MockResponse historyMessages(Matcher path, RecordedRequest request, StubServer server) throws Exception {
        Account account = server.account(path.group(1));
        JSONObject consumer = consumer(account, request);
        JSONObject conversation = account == null ? null : account.conversations.get(String.valueOf(request.getUrl().queryParameter("conversationId")));
        if (consumer == null || conversation == null || !consumer.getString("consumerId").equals(MessagingEndpoints.consumerOf(conversation))) {
            return StubServer.json(404, "{\"error\":\"no such conversation\"}");
        }
        JSONArray events = new JSONArray();
        JSONArray dialogs = conversation.getJSONArray("dialogs");
        for (int i = 0; i < dialogs.length(); i++) {
            for (JSONObject event : account.messages.get(dialogs.getJSONObject(i).getString("dialogId"))) {
                events.put(event);
            }
        }
        return StubServer.json(200, new JSONObject().put("messageEventRecords", events).toString());
    }
}
