package com.evdedex.infra.network.socket;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A request sent over a socket. Each has its own id, which the reply carries back (reqId) so that
 * SocketManager hands the reply to this request's handler. getType() names the connection it goes
 * out on (the brand id that the socket was opened for).
 */
public abstract class Request<DATA, REQUEST extends Request> {

    /**
     * This counter is shared by all requests, so ids are unique in the process and start at 1.
     */
    private static final AtomicLong lastId = new AtomicLong();

    /**
     * The id is assigned at construction, not when the request is sent.
     */
    private final long requestId = lastId.incrementAndGet();

    public long getRequestId() {
        return requestId;
    }

    /** The connection key; null sends on the only open socket. */
    protected String getType() {
        return null;
    }

    /** The frame sent: {id, type, kind:"req", body}. */
    protected abstract String buildBody();

    protected abstract ResponseHandler<DATA, REQUEST> createResponseHandler();

    /**
     * This name is used in the log lines and in the handler's getName.
     */
    protected String getName() {
        return getClass().getSimpleName();
    }

    protected String getLogTag() {
        return getName();
    }
}
