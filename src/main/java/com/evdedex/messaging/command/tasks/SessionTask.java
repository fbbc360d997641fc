package com.evdedex.messaging.command.tasks;

/** A task of a session: the session id is the brand id that the socket was opened for. */
public abstract class SessionTask extends BaseTask {

    /**
     * Must be set before execute, since the subclasses' requests are built from it.
     */
    protected String sessionId;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
