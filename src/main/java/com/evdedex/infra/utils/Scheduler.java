/*
 * The executor is created when the class loads and is shared by every caller. Its thread is a
 * daemon, so pending or delayed tasks do not keep the JVM running at exit.
 */
package com.evdedex.infra.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs work off the caller's thread, in order, on one background thread.
 */
public class Scheduler {

    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Scheduler");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The delay is counted from this call, and a task is never run before it.
     */
    public static void schedule(Runnable runnable, long delayMs) {
        executor.schedule(runnable, delayMs, TimeUnit.MILLISECONDS);
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
