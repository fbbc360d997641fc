package com.evdedex.infra.utils;

import android.os.Message;

/** Handles the messages of a DispatchQueue when they are due. */
public interface DispatchQueueListener {
    /**
     * Gets each queued Message when its time comes, as the queue delivers it.
     */
    void onHandleMessage(Message msg);
}
