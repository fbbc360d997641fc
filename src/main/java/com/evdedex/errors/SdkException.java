/*
 * Checked exception that carries a detail message; QueryMessagesResponse catches it so it can skip
 * a message that fails to parse.
 */
package com.evdedex.errors;

public class SdkException extends Exception {
    public SdkException(String detailMessage) {
        super(detailMessage);
    }
}
