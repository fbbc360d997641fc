/*
 * The first onSuccess or onError counts the latch down to zero. value() and error() then wait up
 * to ten seconds each. Each returns what arrived, or throws an AssertionError when the other
 * outcome came or when nothing came at all.
 */
package com.evdedex.infra;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helper: keeps what a ResultCallback receives, and waits for it. */
public class Recorder<T> implements ResultCallback<T, Exception> {

    private final CountDownLatch done = new CountDownLatch(1);
    private volatile T value;
    private volatile Exception error;

    @Override
    public void onSuccess(T result) {
        // A second callback can overwrite the field, but the latch is already at zero, so it
        // releases nothing more.
        value = result;
        done.countDown();
    }

    @Override
    public void onError(Exception e) {
        error = e;
        done.countDown();
    }

    public T value() throws InterruptedException {
        assertTrue("no result", done.await(10, TimeUnit.SECONDS));
        if (error != null) {
            throw new AssertionError("error instead of a result", error);
        }
        return value;
    }

    public Exception error() throws InterruptedException {
        assertTrue("no result", done.await(10, TimeUnit.SECONDS));
        if (error == null) {
            throw new AssertionError("a result instead of an error: " + value);
        }
        return error;
    }
}
