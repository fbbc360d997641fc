/*
 * Opens the brand's socket and turns its lifecycle into one task result. execute fails at once
 * with NOT_ACTIVE when there is no socket URL; otherwise it connects with the account's current
 * access token. The listener's opened flag tells a socket that never opened (a task error) from
 * one that closed later (a disconnect of the brand's connection).
 */
package com.evdedex.messaging.network.task;

import com.evdedex.infra.network.socket.SocketManager;
import com.evdedex.messaging.ConnectionEvent;
import com.evdedex.messaging.FailureReason;
import com.evdedex.messaging.controller.AccountsController;
import com.evdedex.messaging.controller.ConnectionsController;

/**
 * Opens the brand's socket to the URL that AccountsController builds, with the consumer's token.
 * A socket that closes after it opened disconnects the brand's connection.
 */
public class SessionTask extends BaseTask {

    private final AccountsController accountsController;
    private final ConnectionsController connectionsController;

    public SessionTask(AccountsController accountsController, ConnectionsController connectionsController) {
        this.accountsController = accountsController;
        this.connectionsController = connectionsController;
    }

    @Override
    public void execute() {
        // Copying brandId into a final local fixes the brand the listener acts on to the one at
        // the time execute ran.
        final String brand = brandId;
        String url = accountsController.getAsyncMessagingUri(brand);
        if (url == null) {
            callback.onTaskError(ConnectionEvent.OPEN_SOCKET, FailureReason.NOT_ACTIVE, new IllegalStateException("No socket URL for " + brand));
            return;
        }
        // The token is read from the account at the moment of connecting.
        SocketManager.getInstance().connect(brand, url, accountsController.getAccount(brand).getAccessToken(), new SocketManager.SocketListener() {
            // Each connect gets its own listener, so this flag is false until that socket's
            // onOpen.
            private boolean opened;

            @Override
            public void onOpen() {
                opened = true;
                callback.onTaskSuccess();
            }

            @Override
            public void onClosed(String reason) {
                // A close before open fails the task with the close reason; a close after open
                // only disconnects, as success was already reported.
                if (!opened) {
                    callback.onTaskError(ConnectionEvent.OPEN_SOCKET, FailureReason.SERVER, new Exception("Socket " + reason));
                } else if (connectionsController.getConnection(brand) != null) {
                    connectionsController.getConnection(brand).disconnect();
                }
            }
        });
    }
}
