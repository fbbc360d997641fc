package com.evdedex.messaging.task;

import com.evdedex.messaging.network.task.BaseTask;

/** A connection step outside network.task: the same BaseTask. */
public abstract class BaseConnectionTask extends BaseTask {
}
