/*
 * Reports a connection outcome; the flag defaults to false, so the no-argument constructor means
 * not connected.
 */
package com.evdedex.messaging.bus.events;

import com.evdedex.infra.statemachine.Event;
import com.evdedex.infra.statemachine.interfaces.EventVisitor;
import com.evdedex.messaging.session.EventForwarder;

public class ConnectEvent extends Event {
    private boolean connected = false;

    public ConnectEvent() {
        super("ConnectEvent");
    }
    /**
     * Calls this() first so the event name is set, then stores the flag.
     */
    public ConnectEvent(boolean connected) {
        this();
        this.connected = connected;
    }
    @Override
    public void accept(EventVisitor visitor) {
        ((EventForwarder)visitor).dispatch(this);
    }

    public boolean isConnected() {
        return connected;
    }
}
