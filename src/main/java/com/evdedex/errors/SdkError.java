/*
 * Checked throwable that carries only a detail message; it extends Throwable directly rather than
 * Exception.
 */
package com.evdedex.errors;

public class SdkError extends Throwable {
    public SdkError(String detailMessage) {
        super(detailMessage);
    }
}
