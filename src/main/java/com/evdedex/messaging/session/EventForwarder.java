/*
 * A base state for a chain of states: onEnter, onExit and each dispatch overload pass the call to
 * the parent state when there is one, and otherwise do nothing. An overriding subclass handles an
 * event itself, while overloads left alone keep passing it up, so an event handled nowhere is
 * dropped at the root. Because parent is typed as EventForwarder, parent.dispatch picks the same
 * overload, and the parent's own override of it, if any, is what runs. isActive and isPaused
 * report false unless overridden.
 */
package com.evdedex.messaging.session;

import com.evdedex.infra.statemachine.interfaces.State;
import com.evdedex.messaging.bus.events.BackgroundEvent;
import com.evdedex.messaging.bus.events.BackgroundTimeoutEvent;
import com.evdedex.messaging.bus.events.ConnectEvent;
import com.evdedex.messaging.bus.events.DisconnectEvent;
import com.evdedex.messaging.bus.events.ForegroundEvent;
import com.evdedex.messaging.bus.events.NetworkAvailableEvent;
import com.evdedex.messaging.bus.events.NetworkLostEvent;
import com.evdedex.messaging.bus.events.RunTaskEvent;
import com.evdedex.messaging.bus.events.SecondaryConnectEvent;
import com.evdedex.messaging.bus.events.SecondaryTaskSuccessEvent;
import com.evdedex.messaging.bus.events.SendStateEvent;
import com.evdedex.messaging.bus.events.ServiceOffEvent;
import com.evdedex.messaging.bus.events.ServiceOnEvent;
import com.evdedex.messaging.bus.events.ShutDownEvent;
import com.evdedex.messaging.bus.events.SocketProblemEvent;
import com.evdedex.messaging.bus.events.TaskFailedEvent;
import com.evdedex.messaging.bus.events.TaskSuccessEvent;
import com.evdedex.messaging.bus.events.TaskTimeOutEvent;

/**
 * Passes every event it receives on to its parent, if it has one.
 */
public class EventForwarder implements State {

    /**
     * Null marks the root of the chain; the field is package-private and not final, so code in
     * this package can reattach a state after construction.
     */
    EventForwarder parent;
    /**
     * name is what toString returns.
     */
    protected final String name, tag;

    public EventForwarder(EventForwarder parent, String name, String tag) {
        this.parent = parent;
        this.name = name;
        this.tag = tag;
    }

    /**
     * Creates a root state, where every forwarded call stops.
     */
    public EventForwarder(String name, String tag) {
        this(null, name, tag);
    }


    @Override
    public void onEnter() {
        // Enter and exit walk the whole chain, so on a child to parent to root chain of base
        // instances each call reaches the root.
        if (parent != null)
            parent.onEnter();
    }

    @Override
    public void onExit() {
        if (parent != null)
            parent.onExit();
    }

    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Each overload forwards to the parent's overload for the same event type, never to a
     * different one.
     */
    public void dispatch(DisconnectEvent event) {

        if (parent != null)
            parent.dispatch(event);
    }

    public void dispatch(ConnectEvent event) {

        if (parent != null)
            parent.dispatch(event);
    }

    public void dispatch(TaskSuccessEvent event) {

        if (parent != null)
            parent.dispatch(event);
    }


    public void dispatch(SecondaryTaskSuccessEvent event) {

        if (parent != null)
            parent.dispatch(event);
    }

    public void dispatch(TaskFailedEvent event) {

        if (parent != null)
            parent.dispatch(event);
    }

    public void dispatch(RunTaskEvent event) {

        if (parent != null)
            parent.dispatch(event);
    }

    public void dispatch(TaskTimeOutEvent event) {

        if (parent != null)
            parent.dispatch(event);
    }

    public void dispatch(ShutDownEvent event) {

        if (parent != null)
            parent.dispatch(event);
    }

    public void dispatch(ServiceOnEvent event) {

        if (parent != null)
            parent.dispatch(event);
    }

    public void dispatch(ServiceOffEvent event) {

        if (parent != null)
            parent.dispatch(event);
    }

    public void dispatch(SendStateEvent event) {

        if (parent != null)
            parent.dispatch(event);
    }

    public void dispatch(ForegroundEvent event) {

        if (parent != null)
            parent.dispatch(event);
    }

    public void dispatch(NetworkLostEvent event) {

        if (parent != null)
            parent.dispatch(event);
    }

    public void dispatch(NetworkAvailableEvent event) {

        if (parent != null)
            parent.dispatch(event);
    }

    public void dispatch(SecondaryConnectEvent event) {

        if (parent != null)
            parent.dispatch(event);
    }

    public void dispatch(SocketProblemEvent event) {

        if (parent != null)
            parent.dispatch(event);
    }

    public void dispatch(BackgroundEvent event) {
        if (parent != null)
            parent.dispatch(event);

    }

    public void dispatch(BackgroundTimeoutEvent event) {
        if (parent != null)
            parent.dispatch(event);
    }

    /**
     * Both default to false, so a state counts as neither active nor paused unless a subclass
     * overrides them.
     */
    public boolean isActive() {
        return false;
    }

    public boolean isPaused() {
        return false;
    }



}
