package com.evdedex.monitoring;

/**
 * Single no-argument completion hook. CsdsBaseUriFetcher starts its request from onComplete.
 */
public interface Callback2 {
    void onComplete();
}
