package com.evdedex.infra.database;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one thread that every database job runs on, in the order the jobs were given.
 */
public class DatabaseExecutor {

    private static Thread thread;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        // Keeps the worker thread so call() can tell when it is already running on it.
        thread = new Thread(runnable, "DatabaseExecutor");
        return thread;
    });

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Runs the job on the database thread after the jobs already given and waits for its result;
     * on that thread itself the job runs at once.
     */
    static <T> T call(Callable<T> callable) throws Exception {
        // Without this, a job calling call() from the database thread would wait on itself
        // forever.
        if (Thread.currentThread() == thread) {
            return callable.call();
        }
        try {
            return executor.submit(callable).get();
        } catch (ExecutionException e) {
            // Rethrows the job's own exception. A cause that is an Error stays wrapped.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }
}
