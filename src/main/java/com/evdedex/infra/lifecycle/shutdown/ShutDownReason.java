package com.evdedex.infra.lifecycle.shutdown;

/** Why the SDK shuts a connection down. */
public enum ShutDownReason {
}
