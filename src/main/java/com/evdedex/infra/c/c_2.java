package com.evdedex.infra.c;

/** Hears how the SDK's initialisation ended: a() on success, a(Exception) on failure. */
public interface c_2 {
    void a();

    void a(Exception e);
}
