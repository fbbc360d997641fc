package com.evdedex.infra;

/** Whether the messaging socket is open. */
public enum SocketState {
    /**
     * Only two states, so anything that is not OPEN is CLOSE.
     */
    OPEN, CLOSE
}
