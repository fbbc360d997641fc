package com.evdedex.infra.network.http.body;

/**
 * The {@link HttpRequestBody} class is an interface for accept 2 different implementation of Send Item:<br/>
 * 1) Send String (JsonObject, JsonArray, String etc..) <br/>
 * 2) Send Binray (as byte array)<br/>
 * <p>
 * The following example demonstrates how to send a String body<br/>
 * {@code httpRequest.setBody(new StringBody() {<br/>
 * public String getContentType() {<br/>
 * return "text/html;charset=utf-8"; // mediaType<br/>
 * }<br/>
 * public String content() {<br/>
 * return "<user><name>...</name></user>"; //xml<br/>
 * }<br/>
 * });<br/>
 * }<br/>
 */
public interface HttpRequestBody {

    /**
     * Parsed with MediaType.parse before sending, for example "application/json".
     */
    String getContentType();

    /**
     * Must be a String when isString() is true and a byte[] otherwise. HttpHandler casts the value
     * on that basis.
     */
    Object getContent();

    /**
     * @return true if the implementation of this interface is {@link StringBody}
     */
    boolean isString();
}
