package com.evdedex.infra.callbacks;

/** Told when a session start succeeds (onSuccess()) or fails (onError(Exception)). */
public interface StartCallback extends InitCallback {
}
