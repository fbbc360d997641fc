package com.evdedex.infra;

/**
 * The result of an asynchronous job: exactly one of onSuccess or onError is called.
 */
public interface ResultCallback<T, E> {

    void onSuccess(T result);

    void onError(E error);

    /**
     * The same as onError, under the name the HTTP layer uses.
     */
    default void onFailure(E error) {
        onError(error);
    }

    /**
     * Forwards to onSuccess, as onFailure forwards to onError. Implementers need only the two
     * abstract methods.
     */
    default void onResult(T result) {
        onSuccess(result);
    }
}
