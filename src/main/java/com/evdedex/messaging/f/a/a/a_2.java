package com.evdedex.messaging.f.a.a;

/** Hears how logging out ended: a() on success, b() on failure. */
public interface a_2 {
    void a();

    void b();
}
