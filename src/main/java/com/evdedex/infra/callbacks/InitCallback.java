package com.evdedex.infra.callbacks;

/** Hears how the SDK's initialisation ended: onSuccess() on success, onError(Exception) on failure. */
public interface InitCallback {
    /**
     * Takes no argument, because success carries no result.
     */
    void onSuccess();

    void onError(Exception e);
}
