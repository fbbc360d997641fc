package com.evdedex.infra.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a background thread, so that work which waits never holds up the Scheduler.
 */
public class ThreadUtils {

    /**
     * Makes threads as needed and reuses idle ones; tasks may run in parallel and in no set order.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool();

    public static void runOnBackground(Runnable runnable) {
        background.execute(runnable);
    }
}
