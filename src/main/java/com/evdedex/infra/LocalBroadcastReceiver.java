/*
 * Forwards matching local broadcasts to a Listener. The Builder collects actions into an
 * IntentFilter, and build() creates the receiver and registers it at once with the
 * LocalBroadcastManager of InfraCore's application context. register and unregister are
 * synchronized and act only when the registered flag says they need to, so repeated calls do
 * nothing.
 */
package com.evdedex.infra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** Receives the app's local broadcasts of some actions; build() registers it. */
public class LocalBroadcastReceiver extends BroadcastReceiver {

    public interface Listener {
        void onReceive(Context context, Intent intent);
    }

    private final IntentFilter filter;
    private final Listener listener;
    /**
     * This flag makes a second register or unregister a no-op.
     */
    private boolean registered;

    private LocalBroadcastReceiver(IntentFilter filter, Listener listener) {
        this.filter = filter;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onReceive(context, intent);
    }

    public synchronized void register() {
        if (!registered) {
            // This needs InfraCore.init to have run, since it relies on the application context.
            LocalBroadcastManager.getInstance(InfraCore.instance.getApplicationContext()).registerReceiver(this, filter);
            registered = true;
        }
    }

    public synchronized void unregister() {
        if (registered) {
            LocalBroadcastManager.getInstance(InfraCore.instance.getApplicationContext()).unregisterReceiver(this);
            registered = false;
        }
    }

    public static class Builder {
        /**
         * Every receiver built from one Builder shares this same IntentFilter object.
         */
        private final IntentFilter filter = new IntentFilter();

        public Builder addAction(String action) {
            filter.addAction(action);
            return this;
        }

        public LocalBroadcastReceiver build(Listener listener) {
            LocalBroadcastReceiver receiver = new LocalBroadcastReceiver(filter, listener);
            // The receiver is listening once build returns, and the caller owns the later
            // unregister.
            receiver.register();
            return receiver;
        }
    }
}
