package com.evdedex.messaging.network.task;

import com.evdedex.infra.Task;

/** One step of connecting a brand; it reports to its callback once. */
public abstract class BaseTask implements Task {

    protected String brandId;
    protected TaskCallback callback;

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public String getName() {
        return getClass().getSimpleName();
    }
}
