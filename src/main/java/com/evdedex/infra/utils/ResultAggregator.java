package com.evdedex.infra.utils;

import java.util.ArrayList;

/**
 * Gathers the results of several jobs: each job reports through its own handle, and the listener
 * gets every result, in the order of the handles, once all the handles made have reported.
 */
public class ResultAggregator<T> {

    public interface Listener<T> {
        void onResults(ArrayList<T> results);
    }

    private final Listener<T> listener;
    private final ArrayList<Handle<T>> handles = new ArrayList<>();
    private boolean done;

    public ResultAggregator(Listener<T> listener) {
        this.listener = listener;
    }

    public synchronized Handle<T> createHandle() {
        Handle<T> handle = new Handle<>(this);
        handles.add(handle);
        return handle;
    }

    /**
     * Runs on each report; the listener fires once, on the report that finds every handle
     * reported, and done stops later calls.
     */
    private void onReported() {
        ArrayList<T> results = new ArrayList<>();
        synchronized (this) {
            for (Handle<T> handle : handles) {
                // If B reports before A, B's call returns here; A's report then gives [A's result,
                // B's result].
                if (!handle.reported || done) {
                    return;
                }
                results.add(handle.result);
            }
            done = true;
        }
        // Called outside the lock, so a slow listener doesn't hold up createHandle.
        listener.onResults(results);
    }

    public static class Handle<T> {
        private final ResultAggregator<T> aggregator;
        private volatile boolean reported;
        private T result;

        private Handle(ResultAggregator<T> aggregator) {
            this.aggregator = aggregator;
        }

        public void report(T result) {
            // Written before the volatile flag, so a thread that sees reported also sees this
            // result.
            this.result = result;
            reported = true;
            aggregator.onReported();
        }
    }
}
