/*
 * Callbacks for connection lifecycle changes: start, stop, connect, disconnect, reconnect, close,
 * and failure with an error code.
 */
package com.evdedex.messaging.session;

import com.evdedex.messaging.ConnectionEvent;
import com.evdedex.messaging.FailureReason;

public interface ConnectionListener {

    void onStart();

    void onFailure(ConnectionEvent action, FailureReason errorCategory, String errorCode);

    void onStop();

    void onConnected();

    void onDisconnected();

    void onReconnecting();

    void onClose();
}
