package com.evdedex.infra;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evdedex.infra.log.RemoteLogger;
import com.evdedex.infra.preferences.LogPreferences;

/**
 * The SDK's infrastructure, set up once with the application context: the main-thread handler and
 * the services that every module shares.
 */
public class InfraCore {

    public static final InfraCore instance = new InfraCore();

    private Context applicationContext;
    private Handler applicationHandler;
    private RemoteLogger logger;

    private InfraCore() {
    }

    /** Later calls keep the first context. */
    public synchronized void init(Context context) {
        if (applicationContext != null) {
            return;
        }
        applicationContext = context.getApplicationContext();
        applicationHandler = new Handler(Looper.getMainLooper());
        LogPreferences logPreferences = new LogPreferences();
        logPreferences.initialize(applicationContext);
        logger = new RemoteLogger(logPreferences);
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
        applicationHandler.post(runnable);
    }

    public RemoteLogger getLogger() {
        return logger;
    }
}
