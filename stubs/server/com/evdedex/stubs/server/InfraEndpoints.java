// Stand-in for the SDK's servers: the endpoints that com.evdedex.infra calls (CSDS, LPTag,
// configuration, badge counter, Loggos, Event Manager), and the web pages that a consumer's links name.
package com.evdedex.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Matcher;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;

final class InfraEndpoints {

    /** The services that CSDS hands out, each at this server's own address. */
    static final String[] SERVICES = {"asyncMessagingEnt", "tokenizer", "idp", "pusher", "acCdnDomain",
            "leCdnDomain", "loggos", "swift", "msgHist", "eventManager", "monitoring"};

    static void addTo(StubServer server) {
        server.route("GET", "/csdr/account/([^/]+)/service/baseURI\\.json", InfraEndpoints::csds);
        server.route("GET", "/lptag/api/account/([^/]+)/configuration/applications/taglets/", InfraEndpoints::lptag);
        server.route("GET", "/mobile/configuration/androidConfig\\.json", (path, request, stub) ->
                StubServer.json(200, stub.configuration.toString()));
        server.route("GET", "/api/account/([^/]+)/device/unread-count", InfraEndpoints::unreadCount);
        server.route("POST", "/loggos/api/account/([^/]+)/logs", InfraEndpoints::loggos);
        server.route("POST", "/eventmanager/api/account/([^/]+)/events", InfraEndpoints::events);
        server.route("GET", "/pages/([\\w-]+)", InfraEndpoints::page);
    }

    /** The account's services, or an empty list for an account the server doesn't know. */
    private static MockResponse csds(Matcher path, RecordedRequest request, StubServer server) throws Exception {
        JSONArray baseUris = new JSONArray();
        if (server.account(path.group(1)) != null) {
            for (String service : SERVICES) {
                baseUris.put(new JSONObject().put("service", service).put("baseURI", StubServer.DOMAIN));
            }
        }
        return StubServer.json(200, new JSONObject().put("baseURIs", baseUris).toString());
    }

    private static MockResponse lptag(Matcher path, RecordedRequest request, StubServer server) throws Exception {
        Account account = server.account(path.group(1));
        if (account == null) {
            return StubServer.json(404, "{\"error\":\"account not found\"}");
        }
        JSONObject features = new JSONObject().put("Messaging.Auto_Messages", account.autoMessages);
        return StubServer.json(200, new JSONObject().put("features", features).toString());
    }

    /** The web page that the path names, with its title and its og: description, image and site name. */
    private static MockResponse page(Matcher path, RecordedRequest request, StubServer server) {
        String name = path.group(1);
        String html = "<html><head><title>" + name + "</title>"
                + "<meta property=\"og:description\" content=\"The page " + name + "\">"
                + "<meta property=\"og:image\" content=\"" + request.getUrl().resolve(name + ".png") + "\">"
                + "<meta property=\"og:site_name\" content=\"" + request.getUrl().host() + "\">"
                + "</head><body>" + name + "</body></html>";
        return new MockResponse.Builder().code(200).addHeader("Content-Type", "text/html").body(html).build();
    }

    /** The unread count of the consumer whose bearer token came with the request. */
    private static MockResponse unreadCount(Matcher path, RecordedRequest request, StubServer server) throws Exception {
        Account account = server.account(path.group(1));
        Integer unread = account == null ? null : account.unreadByToken.get(bearer(request));
        if (unread == null) {
            return StubServer.json(404, "{\"statusCode\":404,\"internalCode\":23,\"message\":\"consumer not found\"}");
        }
        return StubServer.json(200, new JSONObject().put("unreadCount", unread).toString());
    }

    private static MockResponse loggos(Matcher path, RecordedRequest request, StubServer server) throws Exception {
        Account account = server.account(path.group(1));
        if (account == null) {
            return StubServer.json(404, "{\"error\":\"account not found\"}");
        }
        JSONArray entries = new JSONArray(body(request));
        for (int i = 0; i < entries.length(); i++) {
            account.loggos.add(entries.getJSONObject(i));
        }
        return StubServer.json(200, new JSONObject().put("received", entries.length()).toString());
    }

    private static MockResponse events(Matcher path, RecordedRequest request, StubServer server) throws Exception {
        Account account = server.account(path.group(1));
        String token = bearer(request);
        if (account == null) {
            return StubServer.json(404, "{\"error\":\"account not found\"}");
        }
        if (token == null) {
            return StubServer.json(401, "{\"error\":\"no token\"}");
        }
        JSONArray events = new JSONArray(body(request));
        for (int i = 0; i < events.length(); i++) {
            account.events.add(events.getJSONObject(i).put("token", token));
        }
        return StubServer.json(200, new JSONObject().put("accepted", events.length()).toString());
    }

    private static String bearer(RecordedRequest request) {
        String authorization = request.getHeaders().get("authorization");
        return authorization != null && authorization.startsWith("bearer ") ? authorization.substring(7) : null;
    }

    private static String body(RecordedRequest request) {
        return request.getBody() == null ? "" : request.getBody().utf8();
    }
}
