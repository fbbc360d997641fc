package com.evdedex.messaging.session;

/**
 * Can be started and stopped; isReady reports the current status.
 */
public interface Lifecycle {

    /**
     * start the lifecycle
     */
    void start();

    /**
     * stop the lifecycle
     */
    void stop();

    /**
     *
     * @return status of the lifecylce
     */
    boolean isReady();

}
