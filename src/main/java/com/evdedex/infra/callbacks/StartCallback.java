package com.evdedex.infra.callbacks;

/** Told when a session start succeeds (a()) or fails (a(Exception)). */
public interface StartCallback extends InitCallback {
}
