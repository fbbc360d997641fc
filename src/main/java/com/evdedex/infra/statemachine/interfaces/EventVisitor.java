package com.evdedex.infra.statemachine.interfaces;

/** What events are handed to: a state. */
public interface EventVisitor {
}
