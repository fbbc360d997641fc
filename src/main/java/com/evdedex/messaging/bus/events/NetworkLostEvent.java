/*
 * Signals that the network was lost and carries no payload.
 */
package com.evdedex.messaging.bus.events;

import com.evdedex.infra.statemachine.Event;
import com.evdedex.infra.statemachine.interfaces.EventVisitor;
import com.evdedex.messaging.session.EventForwarder;

public class NetworkLostEvent extends Event {
    public NetworkLostEvent() {
        super("NetworkLostEvent");
    }
    /**
     * Routed through the EventForwarder overload for this class.
     */
    @Override
    public void accept(EventVisitor visitor) {
        ((EventForwarder)visitor).dispatch(this);
    }
}
