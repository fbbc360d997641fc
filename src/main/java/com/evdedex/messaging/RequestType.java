/*
 * Names the request kinds; a task's error callback reports which kind failed.
 */
package com.evdedex.messaging;

public enum RequestType {
    GET_CLOCK,
    QUERY_MESSAGES,
    SUBSCRIBE,
    UN_SUBSCRIBE,
    GET_USER,

}
