package com.evdedex.api.response.types;

/**
 * Types of chat events.
 */
public enum ChatEventType {

    ACCEPT,

    READ,

    VIEWED,

    ERROR,

    ABORTED,

    SUBMITTED,

    ACTION
}
