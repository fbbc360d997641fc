package com.evdedex.infra.utils;

/** Told of a message that waits in the queue to be sent: its row and its place in the queue. */
public interface SendingCallback {
    void onQueued(long messageRowId, long queueId);
}
