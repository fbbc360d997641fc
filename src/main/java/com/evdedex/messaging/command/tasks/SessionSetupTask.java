/*
 * Runs the session's clock request as a setup step, reusing ClockRequest's own handler and only
 * adding the report to the task's callback. The inherited sessionId fills two constructor
 * arguments, so setSessionId must run before execute.
 */
package com.evdedex.messaging.command.tasks;

import com.evdedex.infra.network.socket.ResponseHandler;
import com.evdedex.infra.network.socket.SocketManager;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.RequestType;
import com.evdedex.messaging.request.clock.ClockRequest;
import com.evdedex.requests.GetClockRequest;

/** Sets the session up: gets the server's clock, for the connection's time difference. */
public class SessionSetupTask extends SessionTask {

    private final MessagingComponents session;

    public SessionSetupTask(MessagingComponents session) {
        this.session = session;
    }

    @Override
    public void execute() {
        SocketManager.getInstance().send(new ClockRequest(session.connectionsController, sessionId, sessionId) {
            @Override
            protected ResponseHandler<GetClockRequest.GetClockResponse, ClockRequest> createResponseHandler() {
                return new ClockResponseHandler() {
                    @Override
                    protected boolean handleResponse(GetClockRequest.GetClockResponse response) {
                        // The parent handler runs first so its work is done before the task
                        // reports; success is reported whatever the parent returned.
                        boolean handled = super.handleResponse(response);
                        callback.onTaskSuccess();
                        return handled;
                    }

                    @Override
                    protected void onRequestLost() {
                        // A lost socket is the only failure reported here.
                        callback.onTaskError(RequestType.GET_CLOCK, new Exception("Socket closed before the clock came"));
                    }
                };
            }
        });
    }
}
