package com.evdedex.messaging.callbacks;

/** Hears how logging out ended: onLogoutSucceeded() on success, onLogoutFailed() on failure. */
public interface LogoutCallback {
    void onLogoutSucceeded();

    /**
     * Carries no cause, so the caller learns only that logging out failed.
     */
    void onLogoutFailed();
}
