package com.evdedex.messaging.controller.config;

import java.util.HashMap;
import java.util.Map;

/** An account's settings: the service domains that CSDS gave, by service name. */
public class AccountConfig {

    private final Map<String, String> settings = new HashMap<>();

    /** True when a value was added or changed. */
    public synchronized boolean update(Map<String, String> values) {
        boolean changed = false;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // put returns the previous value, so a key that was new or held another value marks a
            // change. A null value throws NullPointerException.
            if (!entry.getValue().equals(settings.put(entry.getKey(), entry.getValue()))) {
                changed = true;
            }
        }
        return changed;
    }

    public synchronized String get(String name) {
        return settings.get(name);
    }
}
