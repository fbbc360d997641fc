/*
 * Reports a secondary task's success with a result string, stored as given and returned by
 * getResult.
 */
package com.evdedex.messaging.bus.events;

import com.evdedex.infra.statemachine.Event;
import com.evdedex.infra.statemachine.interfaces.EventVisitor;
import com.evdedex.messaging.session.EventForwarder;

public class SecondaryTaskSuccessEvent extends Event {
    private String result;

    public SecondaryTaskSuccessEvent(String result) {
        super("SecondaryTaskSuccessEvent");
        this.result = result;
    }

    /**
     * The cast selects the dispatch overload for this event type.
     */
    @Override
    public void accept(EventVisitor visitor) {
        ((EventForwarder)visitor).dispatch(this);
    }

    public String getResult() {
        return result;
    }

}
