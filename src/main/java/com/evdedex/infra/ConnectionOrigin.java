package com.evdedex.infra;

/** Where a connection was started from. */
public enum ConnectionOrigin {
}
