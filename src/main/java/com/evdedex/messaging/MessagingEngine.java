package com.evdedex.messaging;

import android.content.Context;

import com.evdedex.infra.ConnectionOrigin;
import com.evdedex.infra.callbacks.InitCallback;
import com.evdedex.infra.callbacks.StartCallback;

/**
 * Singleton entry point that holds the messaging session
 */
public class MessagingEngine {
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    protected static MessagingEngine instance;

    protected MessagingComponents session;


    // a singleton class
    protected MessagingEngine() {
    }


    /**
     * The lock is taken only while no instance exists yet. The second null check stops two racing
     * threads from both creating one.
     */
    public static MessagingEngine getInstance() {
        if (instance == null) {
            synchronized (MessagingEngine.class) {
                if (instance == null) {
                    instance = new MessagingEngine();
                }
            }
        }

        return instance;
    }

    /**
     * starts a session, creating the session components if needed
     */
    public synchronized void start(Context context, ConversationInfo conversationInfo, InitCallback callback) {
        // Session components are created once and then reused by every later start call.
        ensureSession();
        session.start(context, conversationInfo, callback);
    }

    /**
     * Creates the components on first use. Later calls keep the existing session.
     */
    private void ensureSession() {
        if ( session == null ) {
            session = new MessagingComponents();
        }
    }

    public MessagingComponents getSession() {
        // Null until one of the start methods has run.
        return session;
    }

    /** The same session, under the names its other callers use. */
    public MessagingComponents getComponents() {
        return session;
    }

    public MessagingComponents getController() {
        return session;
    }

    public MessagingComponents getDataManager() {
        return session;
    }

    /**
     * starts a session with a callback, creating the session components if needed
     */
    public void start(Context context, ConversationInfo conversationInfo, boolean createNew, ConnectionOrigin origin, StartCallback callback) {
        ensureSession();
        session.start(context, conversationInfo, createNew, origin, callback);
    }


    /**
     * @return true if sdk is currently connected to the backend
     */
    public boolean isConnected() {
        // False until a start call has made the session.
        return session != null && session.isConnected();
    }



    public void startWithIds(Context context, String accountId, String brandId) {
        ensureSession();
        session.startWithIds(context, accountId, brandId);
    }
}
