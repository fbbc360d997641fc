package com.evdedex.infra.network.socket;

/** Told when a connection has closed. */
public interface CloseCallback {
    /**
     * No reason is passed, unlike SocketListener.onClosed.
     */
    void onClosed();
}
