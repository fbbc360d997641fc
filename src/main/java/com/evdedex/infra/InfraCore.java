/*
 * Holds one shared instance, created when the class loads. Its constructor subscribes the consumer
 * manager to the event manager's auth-state changes. init, taking effect once, stores the
 * application context, a main-looper handler and log preferences, then builds the remote logger
 * and loggos client from those preferences. Before init, the context, handler and both loggers are
 * null, while the analytics service, consumer manager and event manager exist from construction.
 */
package com.evdedex.infra;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evdedex.infra.analytics.AnalyticsService;
import com.evdedex.infra.eventmanager.EventManagerService;
import com.evdedex.infra.log.RemoteLogger;
import com.evdedex.infra.loggos.LoggosClient;
import com.evdedex.infra.managers.ConsumerManager;
import com.evdedex.infra.preferences.LogPreferences;
import com.evdedex.infra.preferences.PreferenceManager;
import com.evdedex.infra.utils.IdGenerator;

/**
 * The SDK's infrastructure, set up once with the application context: the main-thread handler and
 * the services that every module shares.
 */
public class InfraCore {

    /**
     * Because this is created eagerly, the subscription in the constructor is in place before
     * anyone calls init.
     */
    public static final InfraCore instance = new InfraCore();

    private Context applicationContext;
    private Handler applicationHandler;
    private RemoteLogger logger;
    private LoggosClient loggosClient;
    private final AnalyticsService analyticsService = new AnalyticsService();
    private final ConsumerManager consumerManager = new ConsumerManager();
    private final EventManagerService eventManager = new EventManagerService();

    private InfraCore() {
        eventManager.subscribeToAuthStateChanges(consumerManager);
    }

    /** Later calls keep the first context. */
    public synchronized void init(Context context) {
        // A later call, even with a different context, is ignored.
        if (applicationContext != null) {
            return;
        }
        // Keeps the process-wide context rather than whatever context the caller passed in.
        applicationContext = context.getApplicationContext();
        // The handler always posts to the main thread, whichever thread called init.
        applicationHandler = new Handler(Looper.getMainLooper());
        LogPreferences logPreferences = new LogPreferences();
        // The preferences are initialised before the two loggers that share them are built.
        logPreferences.initialize(applicationContext);
        logger = new RemoteLogger(logPreferences);
        loggosClient = new LoggosClient(logPreferences);
    }

    public boolean isReady() {
        return applicationContext != null;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public Handler getApplicationHandler() {
        return applicationHandler;
    }

    public void postOnMainThread(Runnable runnable) {
        // Before init the handler is null, so this would throw NullPointerException.
        applicationHandler.post(runnable);
    }

    public RemoteLogger getLogger() {
        return logger;
    }

    public LoggosClient getLoggosClient() {
        return loggosClient;
    }

    public AnalyticsService getAnalyticsService() {
        return analyticsService;
    }

    /** The consumer's authentication state (ConsumerManager). */
    public ConsumerManager getAuthManager() {
        return consumerManager;
    }

    /** This install's device id, made once and kept in the app-level preferences. */
    public synchronized String getRegisteredDeviceId() {
        // synchronized keeps two concurrent first calls from each creating and storing a different
        // id.
        PreferenceManager preferences = PreferenceManager.getInstance();
        String id = preferences.getStringValue("DEVICE_ID_PREFERENCE_KEY", "appLevelPreferences", null);
        // Only the first call generates an id; later calls return the stored one.
        if (id == null) {
            id = IdGenerator.newId();
            preferences.setStringValue("DEVICE_ID_PREFERENCE_KEY", "appLevelPreferences", id);
        }
        return id;
    }

    public EventManagerService getEventManager() {
        return eventManager;
    }
}
