/*
 * Callbacks MessageTimeoutQueue makes when a queued timeout expires.
 */
package com.evdedex.messaging.timeout.request;

public interface TimeoutListener {
    void onTimeout(String brandId);
    void onPublishTimeout(String brandId, String conversationId, String conversationUUID);
}
