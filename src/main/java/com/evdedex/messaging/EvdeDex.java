/*
 * Keeps the account chosen by init in a static field that showConversation then reads, so init has
 * to run first in the process. init checks the account id, readies the infrastructure and optional
 * monitoring, starts the messaging engine and ties analytics and the event manager to the account
 * and app id. logOut works on the account it is given. It clears the cached consumer, auth state,
 * device id and client preferences, then, when a session exists, the session's stores and
 * connections, and reports the outcome through the callback.
 */
package com.evdedex.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.analytics.AnalyticsEvent;
import com.evdedex.infra.analytics.AnalyticsEventKind;
import com.evdedex.infra.auth.AuthenticationParams;
import com.evdedex.infra.callbacks.InitCallback;
import com.evdedex.infra.database.DatabaseExecutor;
import com.evdedex.infra.InitProperties;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.managers.ConsumerManager;
import com.evdedex.infra.messaging_ui.ConversationActivity;
import com.evdedex.infra.preferences.AuthPreferences;
import com.evdedex.infra.preferences.PreferenceManager;
import com.evdedex.messaging.callbacks.LogoutCallback;
import com.evdedex.messaging.controller.ClientProperties;
import com.evdedex.messaging.model.ConversationUtils;
import com.evdedex.monitoring.Monitoring;
import com.evdedex.monitoring.sdk.MonitoringInternalInitParams;
import com.evdedex.monitoring.sdk.MonitoringParams;

/**
 * The SDK's entry points for the host app: init(Context, InitProperties) initialises it for an account,
 * showConversation(Activity, AuthenticationParams, ConversationViewParams) shows the conversation,
 * logOut(Context, String, String, LogoutCallback) logs out.
 */
public class EvdeDex {

    private static final String TAG = "EvdeDex";
    /** The version that the client properties report. */
    public static final String SDK_VERSION = "4.10.0";

    /**
     * Null until init succeeds; showConversation stores auth params and starts the screen under
     * it.
     */
    private static String brandId;
    /**
     * Taken from the session after start; logOut clears its preferences only when init has run in
     * this process.
     */
    private static ClientProperties clientProperties;

    public static void init(Context context, InitProperties initProperties) {
        InitCallback callback = initProperties.getInitCallback();
        // TextUtils.isEmpty also treats null as empty; the error goes to the callback and nothing
        // is initialised.
        if (TextUtils.isEmpty(initProperties.getAccountId())) {
            callback.onError(new IllegalArgumentException("The account id is empty"));
            return;
        }
        InfraCore.instance.init(context);
        brandId = initProperties.getAccountId();
        if (initProperties.getMonitoringInitParams() != null) {
            Monitoring.getInstance().init(new MonitoringInternalInitParams(context.getApplicationContext(), brandId,
                    new MonitoringParams(initProperties.getMonitoringInitParams().getAppInstallId())));
        }
        AppLogger.INSTANCE.info(TAG, "Initialized for account " + brandId);
        // Keeps the app id for this and later runs, and registers the account.
        MessagingEngine.getInstance().start(context, new ConversationInfo(initProperties.getAppId(), null, brandId, null), callback);
        // Read after start has built the session's client properties.
        clientProperties = MessagingEngine.getInstance().getSession().clientProperties;
        InfraCore.instance.getAnalyticsService().init(context.getApplicationContext(), brandId, initProperties.getAppId());
        InfraCore.instance.getEventManager().init(context.getApplicationContext(), brandId, initProperties.getAppId());
    }

    public static void showConversation(Activity activity, AuthenticationParams authParams, com.evdedex.infra.ConversationViewParams viewParams) {
        MessagingEngine.getInstance().getSession().accountsController.setAuthParams(brandId, authParams);
        AppLogger.INSTANCE.info(TAG, "Showing the conversation of " + brandId + " (" + authParams.getAuthType() + ")");
        Intent intent = new Intent(activity, ConversationActivity.class);
        // The conversation screen learns the account only through this extra.
        intent.putExtra(ConversationActivity.EXTRA_BRAND_ID, brandId);
        activity.startActivity(intent);
    }

    /**
     * This brandId parameter hides the static field, so the account logged out may differ from the
     * one init stored.
     */
    public static void logOut(Context context, String brandId, String appInstallId, LogoutCallback callback) {
        try {
            // Readies the infrastructure even when logOut runs in a process where init never did.
            InfraCore.instance.init(context);
            // The LOGOUT trigger sends the account's queued analytics at once.
            InfraCore.instance.getAnalyticsService().logUserEvent(new AnalyticsEvent(AnalyticsEventKind.Trigger.LOGOUT));
            AuthPreferences.Companion.getInstance(context).setCachedConsumer(brandId, null);
            InfraCore.instance.getAuthManager().setState(ConsumerManager.ConsumerState.NOT_AUTHENTICATED, null);
            // The next start registers the device anew, so the IDP issues a new consumer.
            PreferenceManager.getInstance().remove("DEVICE_ID_PREFERENCE_KEY", "appLevelPreferences");
            if (clientProperties != null) {
                clientProperties.clearPreferences();
            }
            Monitoring.getInstance().logout();
            AppLogger.INSTANCE.info(TAG, "Logged out of account " + brandId);
            MessagingComponents session = MessagingEngine.getInstance().getSession();
            // Without a session, the local clearing above is all there is, and success is reported
            // at once.
            if (session != null) {
                session.users.removeConsumer(brandId);
                session.dialogs.clearOpenDialog();
                session.conversations.takeHeldRequest();
                // Queued on the database executor, not run here; messages go first, because their
                // delete selects by the account's dialogs, which the next delete removes.
                DatabaseExecutor.execute(() -> {
                    session.messages.getTable().delete("dialogId IN (SELECT dialog_id FROM dialogs WHERE brand_id=?)", new String[]{brandId});
                    session.dialogs.getTable().delete("brand_id=?", new String[]{brandId});
                    ConversationUtils.clearConversation(session, brandId);
                });
                // Success is reported once every connection has closed, or at once if the session
                // has no connections controller.
                session.closeAll(callback::onLogoutSucceeded);
                // The next start adds the account and its connection anew: settings, connector id and token fetched again.
                session.connectionsController.clearAll();
                session.accountsController.clear();
            } else {
                callback.onLogoutSucceeded();
            }
        } catch (RuntimeException e) {
            AppLogger.INSTANCE.warningThrowable(TAG, "Logout failed", e);
            callback.onLogoutFailed();
        }
    }
}
