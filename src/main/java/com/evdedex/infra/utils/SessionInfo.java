package com.evdedex.infra.utils;

/** This run of the app: one session id for the process. */
public class SessionInfo {

    private static final SessionInfo instance = new SessionInfo();
    private final String sessionId = IdGenerator.newId();

    public static SessionInfo getInstance() {
        return instance;
    }

    public String getSessionId() {
        return sessionId;
    }
}
