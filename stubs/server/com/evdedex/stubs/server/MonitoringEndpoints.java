// Stand-in for the SDK's servers: the endpoints that com.evdedex.monitoring calls (engagement,
// AC-CDN engagement revision).
package com.evdedex.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;
import java.util.regex.Matcher;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;

final class MonitoringEndpoints {

    /** The one engagement that every account has. */
    static final String CAMPAIGN_ID = "campaign-1";
    static final String ENGAGEMENT_ID = "engagement-1";
    static final String REVISION = "1";

    static void addTo(StubServer server) {
        server.route("POST", "/api/account/([^/]+)/app/([^/]+)/engagement", MonitoringEndpoints::engagement);
        server.route("GET", "/api/account/([^/]+)/configuration/le-campaigns/campaigns/([^/]+)/engagements/([^/]+)/revision/([^/]+)/",
                MonitoringEndpoints::revision);
    }

    /**
     * The account's engagement with the visitor's session and visitor ids: a visitor it knows (by the
     * "vid" parameter) keeps its ids, any other gets new ones. An account without a connector has no
     * engagement: its list is empty.
     */
    private static MockResponse engagement(Matcher path, RecordedRequest request, StubServer server) throws Exception {
        Account account = server.account(path.group(1));
        if (account == null) {
            return StubServer.json(404, "{\"error\":\"account not found\"}");
        }
        String visitorId = request.getUrl().queryParameter("vid");
        if (visitorId == null || !account.sessionByVisitor.containsKey(visitorId)) {
            visitorId = UUID.randomUUID().toString();
            account.sessionByVisitor.put(visitorId, UUID.randomUUID().toString());
        }
        if (account.engagementFailures > 0) {
            account.engagementFailures--;
            return StubServer.json(500, new JSONObject().put("internalCode", 20)
                    .put("message", "Account not loaded yet, vid: " + visitorId).toString());
        }
        JSONObject details = new JSONObject().put("campaignId", CAMPAIGN_ID).put("engagementId", ENGAGEMENT_ID)
                .put("engagementRevision", REVISION).put("connectorId", account.connectorId);
        return StubServer.json(200, new JSONObject().put("sessionId", account.sessionByVisitor.get(visitorId))
                .put("visitorId", visitorId).put("engagementDetails", account.connectorId == null ? new JSONArray() : new JSONArray().put(details)).toString());
    }

    /** The language of the account's engagement. */
    private static MockResponse revision(Matcher path, RecordedRequest request, StubServer server) throws Exception {
        Account account = server.account(path.group(1));
        if (account == null || !ENGAGEMENT_ID.equals(path.group(3))) {
            return StubServer.json(404, "{\"error\":\"engagement not found\"}");
        }
        return StubServer.json(200, new JSONObject().put("language", account.language).toString());
    }
}
