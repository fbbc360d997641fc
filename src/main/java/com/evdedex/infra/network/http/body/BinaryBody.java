package com.evdedex.infra.network.http.body;

/**
 * Implementation of {@link HttpRequestBody} interface to send as Binary.
 * {@link #isString()} returns false.
 * <p>
 * The implementation need to implement the {@link BinaryBody#getContentType()} and {@link BinaryBody#getData()}
 * methods.
 * <p>
 * The following example demonstrates how to use {@link BinaryBody}.
 * <p>
 * {@code
 * HttpRequest httpRequest = new PutRequest("https://server.example/resource");
 * httpRequest.setBody(new BinaryBody() {
 *
 * @Override public String getContentType() {
 * return "image/jpg"; // mediaType
 * }
 * @Override public byte[] getData() {
 * return byteArray;
 * }
 * }
 * }
 */
public abstract class BinaryBody implements HttpRequestBody {

    /**
     * Returns the raw content to be written to the stream.
     */
    public abstract byte[] getData();

    /**
     * (non-Javadoc)
     *
     * @see com.evdedex.infra.network.http.body.HttpRequestBody#getContent()
     */
    @Override
    public Object getContent() {

        // Returns the byte[] from getData(). HttpHandler casts it back to byte[] because
        // isString() is false.
        return getData();
    }

    /**
     * @see com.evdedex.infra.network.http.body.HttpRequestBody#isString()
     */
    @Override
    public boolean isString() {
        // Keep this false. A true here would make HttpHandler cast the byte[] to String and throw
        // ClassCastException.
        return false;
    }
}
