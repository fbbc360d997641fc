package com.evdedex.monitoring;

/**
 * One request of the monitoring module (CSDS, engagement, AC-CDN): execute sends it.
 */
public interface MonitoringTask {
    /**
     * Sends the request; no result is returned here.
     */
    void execute();
}
