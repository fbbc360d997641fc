package com.evdedex.infra.network.http.body;

/**
 * Implementation of {@link HttpRequestBody} interface to send as String.
 * {@link #isString()} returns true.
 * <p>
 * The implementation need to implement the {@link #getContentType()} and {@link #getBody()}
 * methods.
 * <p>
 * The following example demonstrates how to send a String body
 * <p>
 * {@code
 * httpRequest.setBody(new StringBody() {
 *
 * @Override public String getContentType() {
 * return "text/html;charset=utf-8"; // mediaType
 * }
 * <p>
 * @Override public String getBody() {
 * return "<user><name>...</name></user>"; //xml
 * }
 * });
 * }
 */
public abstract class StringBody implements HttpRequestBody {

    /**
     * Returns the raw content to be written to the stream.
     */
    public abstract Object getBody();

    /**
     * (non-Javadoc)
     *
     * @see com.evdedex.infra.network.http.body.HttpRequestBody#getContent()
     */
    @Override
    public Object getContent() {

        // Returns the String from getBody(). The String cast in HttpHandler depends on this type.
        return getBody();
    }

    /**
     * @see com.evdedex.infra.network.http.body.HttpRequestBody#isString()
     */
    @Override
    public boolean isString() {
        // Keep this true so the content is sent as text. OkHttp encodes it with the media type's
        // charset, or with UTF-8 when none is given.
        return true;
    }
}
