// Stand-in for the SDK's servers: what the server stores for one account.
package com.evdedex.stubs.server;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** An account that the server knows; each endpoint keeps here what it stores for it. */
public final class Account {

    public final String id;
    /** LPTag: whether auto messages are on for the account's app. */
    public volatile boolean autoMessages;
    /** Badge counter: the unread count of each consumer, by the consumer's token. */
    public final Map<String, Integer> unreadByToken = new ConcurrentHashMap<>();
    /** Loggos: the entries received (analytics reports and log histories). */
    public final List<JSONObject> loggos = new CopyOnWriteArrayList<>();
    /** Event Manager: the events received, each with the token it came with under "token". */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** Engagement: the connector id that the account's engagement carries. */
    public volatile String connectorId;
    /** Engagement: the session id of each visitor that it gave ids to, by visitor id. */
    public final Map<String, String> sessionByVisitor = new ConcurrentHashMap<>();
    /** Engagement: how many of the next requests answer "account not loaded yet" (internal code 20). */
    public volatile int engagementFailures;
    /** AC-CDN: the language of the account's engagement (en-US unless set). */
    public volatile String language = "en-US";
    /** File storage: the bytes put at each relative path. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** IDP: the consumers issued to devices, by consumer id ({consumerId, token, deviceId, connectorId, firstName, lastName}). */
    public final Map<String, JSONObject> consumers = new ConcurrentHashMap<>();
    /** Socket: the conversations (their details, with participants and dialogs), by conversation id. */
    public final Map<String, JSONObject> conversations = new ConcurrentHashMap<>();
    /** Socket: the dialogs, by dialog id. */
    public final Map<String, JSONObject> dialogs = new ConcurrentHashMap<>();
    /** Socket: the message events of each dialog, by dialog id. */
    public final Map<String, List<JSONObject>> messages = new ConcurrentHashMap<>();
    /** AC-CDN: the profiles of the account's agents ({firstName, lastName, nickname, pictureUrl, ...}), by agent id. */
    public final Map<String, JSONObject> agents = new ConcurrentHashMap<>();
    /** Socket: the requests received, in order. */
    public final List<JSONObject> socketRequests = new CopyOnWriteArrayList<>();

    Account(String id) {
        this.id = id;
    }
}
