package com.evdedex.messaging.exceptions;

/**
 * A file that can't be shared, such as one over the size limit.
 */
public class FileSharingException extends Exception {

    /**
     * The message carries why the file was refused.
     */
    public FileSharingException(String message) {
        super(message);
    }
}
