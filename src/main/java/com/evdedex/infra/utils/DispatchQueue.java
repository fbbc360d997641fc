package com.evdedex.infra.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Messages handed to a listener on the queue's own thread, each after its delay; pending ones can
 * be taken back by their what.
 */
public class DispatchQueue {

    private final Handler handler;
    private volatile DispatchQueueListener listener;

    public DispatchQueue(String name, int priority) {
        HandlerThread thread = new HandlerThread(name, priority);
        // Started before getLooper, which returns null for a thread that hasn't started.
        thread.start();
        handler = new Handler(thread.getLooper(), msg -> {
            // Read once, so a listener cleared meanwhile isn't called after the null check. With
            // no listener, the message is dropped.
            DispatchQueueListener current = listener;
            if (current != null) {
                current.onHandleMessage(msg);
            }
            return true;
        });
    }

    public void setListener(DispatchQueueListener listener) {
        this.listener = listener;
    }

    public void postMessage(Message msg, long delayMillis) {
        handler.sendMessageDelayed(msg, delayMillis);
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public void clear() {
        // A null token removes every pending message and callback.
        handler.removeCallbacksAndMessages(null);
    }
}
