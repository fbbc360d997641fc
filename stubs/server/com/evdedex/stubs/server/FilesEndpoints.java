// Stand-in for the SDK's servers: the file storage that shared files go to (temporary URLs signed
// by the server, as the socket's URL requests hand them out), and the history service's file URLs.
package com.evdedex.stubs.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;
import okio.Buffer;

final class FilesEndpoints {

    private static final String KEY = "stub-storage-key";
    private static final String URL_RESPONSE = ".ams.ms.BaseGenerateURL$Response";

    static void addTo(StubServer server) {
        server.route("PUT", "/storage/([^/]+)/[^/]+", FilesEndpoints::put);
        server.route("GET", "/storage/([^/]+)/[^/]+", FilesEndpoints::get);
        server.route("GET", "/messaging_history/api/account/([^/]+)/conversations/consumer/file-sharing",
                FilesEndpoints::historyUrl);
        server.messaging.onRequest("ms.GenerateURLForUploadFile", (session, request) -> MessagingEndpoints.reply(200,
                URL_RESPONSE, uploadUrl(session.account, request.getJSONObject("body").getString("fileType"))));
        server.messaging.onRequest("ms.GenerateURLForDownloadFile", (session, request) -> MessagingEndpoints.reply(200,
                URL_RESPONSE, downloadUrl(session.account, request.getJSONObject("body").getString("relativePath"))));
    }

    /**
     * The answer to an upload URL request: a new relative path in the account's storage with the
     * signature that lets one PUT there for an hour.
     */
    private static JSONObject uploadUrl(Account account, String fileType) throws Exception {
        String path = "/storage/" + account.id + "/" + UUID.randomUUID() + "." + fileType.toLowerCase(Locale.ROOT);
        return signed("PUT", path);
    }

    /** The answer to a download URL request for a file that the account's storage holds. */
    private static JSONObject downloadUrl(Account account, String relativePath) throws Exception {
        if (!account.files.containsKey(relativePath)) {
            throw new IllegalArgumentException("no such file: " + relativePath);
        }
        return signed("GET", relativePath);
    }

    private static JSONObject signed(String method, String path) throws Exception {
        String expires = String.valueOf(System.currentTimeMillis() / 1000 + 3600);
        JSONObject queryParams = new JSONObject().put("temp_url_sig", signature(method, path, expires))
                .put("temp_url_expires", expires);
        return new JSONObject().put("relativePath", path).put("queryParams", queryParams);
    }

    private static String signature(String method, String path, String expires) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest = mac.doFinal((method + "\n" + expires + "\n" + path).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Null when the request carries a valid, unexpired signature for its method and path. */
    private static MockResponse refusal(Matcher path, RecordedRequest request, StubServer server) throws Exception {
        Account account = server.account(path.group(1));
        String sig = request.getUrl().queryParameter("temp_url_sig");
        String expires = request.getUrl().queryParameter("temp_url_expires");
        if (account == null) {
            return StubServer.json(404, "{\"error\":\"account not found\"}");
        }
        if (sig == null || expires == null || Long.parseLong(expires) < System.currentTimeMillis() / 1000
                || !sig.equals(signature(request.getMethod(), request.getUrl().encodedPath(), expires))) {
            return StubServer.json(401, "{\"error\":\"temp url invalid or expired\"}");
        }
        return null;
    }

    private static MockResponse put(Matcher path, RecordedRequest request, StubServer server) throws Exception {
        MockResponse refusal = refusal(path, request, server);
        if (refusal != null) {
            return refusal;
        }
        byte[] bytes = request.getBody() == null ? new byte[0] : request.getBody().toByteArray();
        server.account(path.group(1)).files.put(request.getUrl().encodedPath(), bytes);
        return new MockResponse.Builder().code(201).body("").build();
    }

    private static MockResponse get(Matcher path, RecordedRequest request, StubServer server) throws Exception {
        MockResponse refusal = refusal(path, request, server);
        if (refusal != null) {
            return refusal;
        }
        byte[] bytes = server.account(path.group(1)).files.get(request.getUrl().encodedPath());
        if (bytes == null) {
            return StubServer.json(404, "{\"error\":\"no such file\"}");
        }
        return new MockResponse.Builder().code(200).addHeader("Content-Type", "application/octet-stream")
                .body(new Buffer().write(bytes)).build();
    }

    /** The download URL of a file of the account (its relative path as the file id), for a bearer. */
    private static MockResponse historyUrl(Matcher path, RecordedRequest request, StubServer server) throws Exception {
        Account account = server.account(path.group(1));
        String fileId = request.getUrl().queryParameter("fileId");
        if (request.getHeaders().get("Authorization") == null) {
            return StubServer.json(401, "{\"error\":\"no token\"}");
        }
        if (account == null || fileId == null || !account.files.containsKey(fileId)) {
            return StubServer.json(404, "{\"error\":\"file not found\"}");
        }
        JSONObject url = downloadUrl(account, fileId);
        JSONObject params = url.getJSONObject("queryParams");
        String urlForDownload = "https://" + StubServer.DOMAIN + fileId + "?temp_url_sig=" + params.getString("temp_url_sig")
                + "&temp_url_expires=" + params.getString("temp_url_expires");
        return StubServer.json(200, new JSONObject().put("urlForDownload", urlForDownload).toString());
    }
}
