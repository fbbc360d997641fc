/*
 * Names the connection steps that connection error callbacks report; two are deprecated.
 */
package com.evdedex.messaging;

public enum ConnectionEvent {

    CSDS,

    IDP,

    @Deprecated
    VERSION,

    OPEN_SOCKET,

    @Deprecated
    INVALID_CERTIFICATE,

    CLOSING_SOCKET,


}
