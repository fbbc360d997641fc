package com.evdedex.messaging.task;

import com.evdedex.messaging.RequestType;

/**
 * Told when a query or session task ends. The files write it in two forms, onTaskSuccess/onTaskError
 * and onSuccess/onError: an implementation overrides one pair, and each pair calls the other.
 */
public interface QueryCallback {

    /**
     * An implementation must override one method of each pair; each default only calls its
     * partner.
     */
    default void onTaskSuccess() {
        onSuccess();
    }

    default void onTaskError(RequestType requestType, Throwable throwable) {
        onError(requestType, throwable);
    }

    default void onSuccess() {
        onTaskSuccess();
    }

    default void onError(RequestType requestType, Throwable throwable) {
        onTaskError(requestType, throwable);
    }
}
