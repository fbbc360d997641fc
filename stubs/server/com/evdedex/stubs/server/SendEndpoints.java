// Stand-in for the SDK's servers: the consumer's new conversations and published messages on the
// messaging socket.
package com.evdedex.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * cm.ConsumerRequestConversation opens a conversation of the session's consumer with its main
 * dialog (which has the conversation's id), keeps both in the {@link Account}, pushes the
 * conversation to the consumer's subscriptions and answers its id; it is refused while the
 * consumer has an open conversation. ms.PublishEvent of a
 * ContentEvent adds the message to its dialog's events with the dialog's next sequence and
 * answers that sequence; other events go to the answer given before.
 */
public final class SendEndpoints {

    /** While set, published messages are kept but get no reply. */
    public volatile boolean holdPublishReplies;
    /** While set, a new conversation's change comes without its dialogs. */
    public volatile boolean conversationsWithoutDialogs;

    private final StubServer server;

    SendEndpoints(StubServer server) {
        this.server = server;
        MessagingEndpoints messaging = server.messaging;
        messaging.onRequest("cm.ConsumerRequestConversation", this::requestConversation);
        MessagingEndpoints.SocketRequest other = messaging.answerOf("ms.PublishEvent");
        messaging.onRequest("ms.PublishEvent", (session, request) -> publish(session, request, other));
    }

    private JSONObject requestConversation(MessagingEndpoints.Session session, JSONObject request) throws Exception {
        Account account = session.account;
        JSONObject body = request.getJSONObject("body");
        if (!account.id.equals(body.optString("brandId"))) {
            return MessagingEndpoints.reply(400, null, "not this account");
        }
        for (JSONObject open : account.conversations.values()) {
            if ("OPEN".equals(open.optString("state")) && session.consumer.getString("consumerId").equals(MessagingEndpoints.consumerOf(open))) {
                return MessagingEndpoints.reply(400, null, "the consumer has an open conversation " + open.getString("convId"));
            }
        }
        String conversationId = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        JSONObject consumer = new JSONObject().put("id", session.consumer.getString("consumerId")).put("role", "CONSUMER");
        JSONObject dialog = new JSONObject().put("dialogId", conversationId).put("convId", conversationId).put("state", "OPEN")
                .put("dialogType", "MAIN").put("channelType", "MESSAGING").put("creationTs", now)
                .put("participantsDetails", new JSONArray().put(consumer));
        JSONObject conversation = new JSONObject().put("convId", conversationId).put("brandId", account.id).put("state", "OPEN")
                .put("stage", "OPEN").put("startTs", now).put("participants", new JSONArray().put(consumer))
                .put("dialogs", conversationsWithoutDialogs ? new JSONArray() : new JSONArray().put(dialog))
                .put("ttr", new JSONObject().put("ttrType", body.optString("ttrDefName", "NORMAL")).put("value", 600));
        account.dialogs.put(conversationId, dialog);
        account.messages.put(conversationId, new CopyOnWriteArrayList<>());
        account.conversations.put(conversationId, conversation);
        server.messaging.conversationChanged(account.id, conversationId);
        return MessagingEndpoints.reply(200, "cm.RequestConversationResponse", new JSONObject().put("conversationId", conversationId));
    }

    private JSONObject publish(MessagingEndpoints.Session session, JSONObject request, MessagingEndpoints.SocketRequest other) throws Exception {
        JSONObject body = request.getJSONObject("body");
        JSONObject event = body.getJSONObject("event");
        if (!"ContentEvent".equals(event.optString("type"))) {
            return other.answer(session, request);
        }
        String consumerId = session.consumer.getString("consumerId");
        JSONObject dialog = session.account.dialogs.get(body.optString("dialogId"));
        JSONObject conversation = dialog == null ? null : session.account.conversations.get(dialog.getString("convId"));
        if (conversation == null || !consumerId.equals(MessagingEndpoints.consumerOf(conversation)) || !"OPEN".equals(dialog.optString("state"))) {
            return MessagingEndpoints.reply(404, null, "no open dialog " + body.optString("dialogId"));
        }
        JSONObject message;
        synchronized (session.account) {
            List<JSONObject> messages = session.account.messages.get(dialog.getString("dialogId"));
            message = new JSONObject().put("sequence", messages.size()).put("dialogId", dialog.getString("dialogId"))
                    .put("eventId", body.optString("eventId")).put("originatorId", consumerId)
                    .put("originatorMetadata", new JSONObject().put("id", consumerId).put("role", "CONSUMER"))
                    .put("serverTimestamp", System.currentTimeMillis()).put("event", event);
            messages.add(message);
        }
        return holdPublishReplies ? null
                : MessagingEndpoints.reply(200, "ms.PublishEventResponse", new JSONObject().put("sequence", message.getInt("sequence")));
    }
}
