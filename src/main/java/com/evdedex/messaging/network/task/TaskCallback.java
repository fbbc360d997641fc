package com.evdedex.messaging.network.task;

import com.evdedex.infra.messages.responses.ErrorResponse;
import com.evdedex.messaging.ConnectionEvent;
import com.evdedex.messaging.FailureReason;

/**
 * Where a connection step reports. The tasks call onTaskSuccess/onTaskError, the state machine's
 * adapter implements dispatchConnect/dispatchFailure: the first pair falls through to the second.
 */
public interface TaskCallback {

    /**
     * Implemented by the state machine's adapter; tasks reach it through onTaskSuccess instead.
     */
    void dispatchConnect();

    void dispatchFailure(ConnectionEvent action, FailureReason errorCategory, Exception exception);

    /**
     * The onTaskError default goes to the three-argument overload, never to this one.
     */
    void dispatchFailure(ConnectionEvent action, FailureReason errorCategory, ErrorResponse data, Exception exception);

    void setReconnecting(boolean reconnecting);

    /**
     * Default only forwards, so an implementation that overrides dispatchConnect needs nothing
     * more.
     */
    default void onTaskSuccess() {
        dispatchConnect();
    }

    default void onTaskError(ConnectionEvent action, FailureReason errorCategory, Exception exception) {
        dispatchFailure(action, errorCategory, exception);
    }
}
