package com.evdedex.infra.callbacks;

/** Hears how the SDK's initialisation ended: a() on success, a(Exception) on failure. */
public interface InitCallback {
    void a();

    void a(Exception e);
}
