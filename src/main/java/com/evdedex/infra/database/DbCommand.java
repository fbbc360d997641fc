/*
 * run() is the single path that both entry points use. execute queues run on DatabaseExecutor and
 * drops the result, logging any exception. executeSync goes through DatabaseExecutor.call and
 * returns the result, or null after logging a failure. Hooks are optional and skipped when unset.
 */
package com.evdedex.infra.database;

import com.evdedex.infra.log.AppLogger;

import java.util.concurrent.Callable;

/**
 * A database query with the hooks that run around it on the database thread: the pre-query hook,
 * the query, the result listener, then the post-result hook. execute() queues it; executeSync()
 * waits for it and returns the result.
 */
public class DbCommand<T> {

    public interface ResultListener<T> {
        void onResult(T result);
    }

    /**
     * The only required part; a null preQuery, resultListener or postResult is skipped in run.
     */
    private final Callable<T> query;
    private Runnable preQuery;
    private ResultListener<T> resultListener;
    private ResultListener<T> postResult;

    public DbCommand(Callable<T> query) {
        this.query = query;
    }

    /**
     * onResult, setPostQueryCallback, setPostQuery and setResultCallback all fill this one slot,
     * so the last of them called replaces the others; onPostResult fills a separate slot.
     */
    public DbCommand<T> setResultListener(ResultListener<T> listener) {
        resultListener = listener;
        return this;
    }

    public DbCommand<T> onResult(ResultListener<T> listener) {
        return setResultListener(listener);
    }

    public DbCommand<T> setPostQueryCallback(ResultListener<T> listener) {
        return setResultListener(listener);
    }

    public DbCommand<T> setPostQuery(ResultListener<T> listener) {
        return setResultListener(listener);
    }

    public DbCommand<T> setResultCallback(ResultListener<T> listener) {
        return setResultListener(listener);
    }

    public DbCommand<T> onPreQuery(Runnable runnable) {
        preQuery = runnable;
        return this;
    }

    public DbCommand<T> onPostResult(ResultListener<T> listener) {
        postResult = listener;
        return this;
    }

    public void execute() {
        DatabaseExecutor.execute(() -> {
            try {
                run();
            } catch (Exception e) {
                AppLogger.instance.warningThrowable("DbCommand", "Database command failed", e);
            }
        });
    }

    public T executeSync() {
        try {
            // On the database thread call runs this at once instead of waiting on a queue that
            // this very job holds; elsewhere it blocks, and a thrown Exception arrives unwrapped
            // from ExecutionException.
            return DatabaseExecutor.call(this::run);
        } catch (Exception e) {
            AppLogger.instance.warningThrowable("DbCommand", "Database command failed", e);
            // A failure returns null, the same value as a query that itself returns null.
            return null;
        }
    }

    private T run() throws Exception {
        if (preQuery != null) {
            preQuery.run();
        }
        // An exception here skips both listeners and reaches the caller's catch.
        T result = query.call();
        if (resultListener != null) {
            resultListener.onResult(result);
        }
        if (postResult != null) {
            postResult.onResult(result);
        }
        return result;
    }
}
