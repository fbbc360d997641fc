/*
 * Asks for a shutdown and carries the ShutDownReason given at construction, which getReason
 * returns unchanged.
 */
package com.evdedex.messaging.bus.events;

import com.evdedex.infra.lifecycle.shutdown.ShutDownReason;
import com.evdedex.infra.statemachine.Event;
import com.evdedex.infra.statemachine.interfaces.EventVisitor;
import com.evdedex.messaging.session.EventForwarder;

public class ShutDownEvent extends Event {
    private ShutDownReason reason;
    
    public ShutDownEvent(ShutDownReason reason) {
        super("ShutDownEvent");
        this.reason = reason;
    }

    /**
     * The cast makes the ShutDownEvent overload of dispatch run.
     */
    @Override
    public void accept(EventVisitor visitor) {
        ((EventForwarder) visitor).dispatch(this);
    }

    public ShutDownReason getReason() {
        return reason;
    }
}
