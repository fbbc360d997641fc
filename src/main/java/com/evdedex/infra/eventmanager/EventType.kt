package com.evdedex.infra.eventmanager

/** The business events that the Event Manager receives; type is the name it knows them by. */
enum class EventType(val type: String) {
    /**
     * type is the string that names this event to the Event Manager.
     */
    CONVERSATION("conversation"),
    READ("read"),
}

typealias Event = EventType
