/*
 * Drives one brand's connection through three states on a state machine, each state an
 * EventForwarder under a shared Root parent. Entering Connecting runs ModuleRegistry's tasks in
 * list order and then InitAmsSessionCommand, advancing one step per matching TaskSuccessEvent. Any
 * matching TaskFailedEvent closes the socket and returns to Disconnected. The public connect and
 * disconnect calls only post events, so state changes happen on the machine's side, and the fields
 * behind the getters are volatile for callers on other threads. Each state change is announced by
 * a local broadcast tagged with the brand id.
 */
package com.evdedex.messaging.model;

import android.os.Bundle;

import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.socket.CloseCallback;
import com.evdedex.infra.network.socket.SocketManager;
import com.evdedex.infra.statemachine.BaseStateMachine;
import com.evdedex.infra.statemachine.interfaces.State;
import com.evdedex.infra.utils.LocalBroadcast;
import com.evdedex.messaging.ConnectionEvent;
import com.evdedex.messaging.FailureReason;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.bus.events.ConnectEvent;
import com.evdedex.messaging.bus.events.DisconnectEvent;
import com.evdedex.messaging.bus.events.TaskFailedEvent;
import com.evdedex.messaging.bus.events.TaskSuccessEvent;
import com.evdedex.messaging.command.InitAmsSessionCommand;
import com.evdedex.messaging.network.task.BaseTask;
import com.evdedex.messaging.session.EventForwarder;
import com.evdedex.messaging.session.ModuleRegistry;

import java.util.List;

/**
 * One brand's connection. Its state machine runs the connection's steps (ModuleRegistry's tasks,
 * then the session's first tasks) one after another; the last success makes it connected, a
 * failure disconnects it. Each change goes out as a local broadcast: CONNECTION_CONNECTED, or
 * CONNECTION_DISCONNECTED with the failed step (task, reason, error) when one failed.
 */
public class AmsConnection {

    private static final String TAG = "AmsConnection";
    public static final String EXTRA_BRAND_ID = "brand_id";
    public static final String EXTRA_TASK = "task";
    public static final String EXTRA_TASK_ID = "task_id";
    public static final String EXTRA_REASON = "reason";
    public static final String EXTRA_ERROR = "error";

    public enum ConnectionState {
        DISCONNECTED, CONNECTING, CONNECTED
    }

    private final MessagingComponents host;
    private final String brandId;
    private final BaseStateMachine<State> stateMachine;
    private final ModuleRegistry registry;
    private final EventForwarder disconnected;
    private final EventForwarder connecting;
    private final EventForwarder connected;

    /**
     * Mirrors the machine's state for the getters. Only the states' onEnter methods write it, so
     * it changes when a state is entered, not when an event is posted.
     */
    private volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;
    private volatile long lastUpdateTime;
    private volatile long brandTime;
    private volatile long connectedAt;
    private volatile long connectionTimeout;
    private volatile boolean active;
    private volatile boolean abuseFlag;
    /**
     * Incremented per failed step and zeroed on reaching Connected or through resetRetries.
     */
    private volatile int retries;
    /**
     * A one-shot callback for close: Root's disconnect handler takes it and clears it.
     */
    private volatile CloseCallback closeCallback;

    public AmsConnection(MessagingComponents host, String brandId) {
        this.host = host;
        this.brandId = brandId;
        EventForwarder root = new Root();
        disconnected = new Disconnected(root);
        connecting = new Connecting(root);
        connected = new Connected(root);
        // The machine starts in Disconnected, so nothing runs until a ConnectEvent arrives.
        stateMachine = new BaseStateMachine<>(TAG + "-" + brandId, disconnected);
        // The registry is given the machine, and module steps only advance on TaskSuccessEvent
        // posted to it, so module tasks must report there.
        registry = new ModuleRegistry(stateMachine, host, brandId);
    }

    public void connect() {
        // Only a ConnectEvent carrying true moves Disconnected to Connecting.
        stateMachine.postEvent(new ConnectEvent(true));
    }

    public void start() {
        connect();
    }

    public void disconnect() {
        stateMachine.postEvent(new DisconnectEvent());
    }

    public void stop() {
        disconnect();
    }

    public void pause() {
        disconnect();
    }

    /** Disconnects, then tells the callback. */
    public void close(CloseCallback callback) {
        // Stored before the event is posted so Root's disconnect handler finds it; it is called
        // even when the connection was already disconnected.
        closeCallback = callback;
        disconnect();
    }

    public void resetRetries() {
        retries = 0;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public boolean isConnected() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public boolean isConnecting() {
        return connectionState == ConnectionState.CONNECTING;
    }

    public boolean isDisconnected() {
        return connectionState == ConnectionState.DISCONNECTED;
    }

    /** This connection never polls: it has its socket or nothing. */
    public boolean isPolling() {
        return false;
    }

    public boolean isUpdating() {
        return isConnecting();
    }

    public boolean isAlive() {
        // Connected state alone is not enough; the socket for this brand must also be open.
        return isConnected() && SocketManager.getInstance().isOpen(brandId);
    }

    public long getConnectionAge() {
        // Zero whenever not connected, otherwise milliseconds since Connected was entered.
        return isConnected() ? System.currentTimeMillis() - connectedAt : 0;
    }

    public void setConnectionFlag(boolean isAbuse) {
        abuseFlag = isAbuse;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setBrandTime(long brandTime) {
        this.brandTime = brandTime;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    private void broadcast(String action, Bundle extras) {
        // Every broadcast carries the brand id, written into the caller's bundle.
        extras.putString(EXTRA_BRAND_ID, brandId);
        LocalBroadcast.sendBroadcast(action, extras);
    }

    /** Every state's parent: a disconnect closes the socket from any state, then tells the close callback. */
    private class Root extends EventForwarder {
        Root() {
            super("Root", TAG);
        }

        @Override
        public void dispatch(DisconnectEvent event) {
            // The socket is closed on every disconnect event. The state change, host flag and
            // broadcast happen only when leaving another state, so repeated disconnects broadcast
            // once.
            SocketManager.getInstance().disconnect(brandId);
            if (stateMachine.getState() != disconnected) {
                stateMachine.changeState(disconnected);
                host.setConnected(false);
                broadcast("CONNECTION_DISCONNECTED", new Bundle());
            }
            // Read and cleared before the call, so one close request gets one onClosed even if
            // another disconnect follows.
            CloseCallback callback = closeCallback;
            closeCallback = null;
            if (callback != null) {
                callback.onClosed();
            }
        }
    }

    private class Disconnected extends EventForwarder {
        Disconnected(EventForwarder parent) {
            super(parent, "Disconnected", TAG);
        }

        @Override
        public void onEnter() {
            super.onEnter();
            connectionState = ConnectionState.DISCONNECTED;
        }

        @Override
        public void dispatch(ConnectEvent event) {
            if (event.isConnected()) {
                // A ConnectEvent carrying false is ignored here.
                stateMachine.changeState(connecting);
            }
        }
    }

    /** Runs the steps in order: each success runs the next, the first failure disconnects. */
    private class Connecting extends EventForwarder {
        private int step;

        Connecting(EventForwarder parent) {
            super(parent, "Connecting", TAG);
        }

        @Override
        public void onEnter() {
            super.onEnter();
            connectionState = ConnectionState.CONNECTING;
            // Reset on every entry, so a reconnect starts again from the first module instead of
            // where a failed attempt stopped.
            step = 0;
            runStep();
        }

        private String stepName() {
            List<BaseTask> modules = registry.getModules();
            // Indexes past the module list name the final step. With three modules, steps 0 to 2
            // are modules and step 3 is InitAmsSessionCommand; this name is the id each report
            // must carry.
            return step < modules.size() ? modules.get(step).getClass().getSimpleName() : "InitAmsSessionCommand";
        }

        private void runStep() {
            List<BaseTask> modules = registry.getModules();
            AppLogger.INSTANCE.debug(TAG, brandId + ": running " + stepName());
            if (step < modules.size()) {
                BaseTask task = modules.get(step);
                // The brand id is set before execute so the task runs for this connection.
                task.setBrandId(brandId);
                task.execute();
                return;
            }
            new InitAmsSessionCommand(host, brandId, new ResultCallback<Object, Throwable>() {
                @Override
                public void onSuccess(Object result) {
                    stateMachine.postEvent(new TaskSuccessEvent("InitAmsSessionCommand"));
                }

                @Override
                public void onError(Throwable error) {
                    // Throwables that are not Exceptions are wrapped, so TaskFailedEvent always
                    // receives an Exception.
                    Exception exception = error instanceof Exception ? (Exception) error : new Exception(error);
                    stateMachine.postEvent(new TaskFailedEvent("InitAmsSessionCommand", ConnectionEvent.OPEN_SOCKET, FailureReason.SERVER, exception));
                }
            }).execute();
        }

        @Override
        public void dispatch(TaskSuccessEvent event) {
            // A report from an earlier attempt is not this step's.
            if (!stepName().equals(event.getTaskId())) {
                return;
            }
            step++;
            // With three modules, a success at step 2 makes step 3 and runs the init command. Its
            // success makes step 4, past the list, and enters Connected.
            if (step <= registry.getModules().size()) {
                runStep();
            } else {
                stateMachine.changeState(connected);
            }
        }

        @Override
        public void dispatch(TaskFailedEvent event) {
            // A failure from a step other than the current one is dropped, as for successes.
            if (!stepName().equals(event.getTaskId())) {
                return;
            }
            AppLogger.INSTANCE.warning(TAG, brandId + ": " + event.getTaskId() + " failed (" + event.getTask() + ", " + event.getFailureReason() + "): " + event.getException());
            retries++;
            // The socket is closed and the state left here, not through a DisconnectEvent, so the
            // close callback is not taken and the broadcast carries the failure details.
            SocketManager.getInstance().disconnect(brandId);
            stateMachine.changeState(disconnected);
            host.setConnected(false);
            // With no exception, String.valueOf gives the text null for the host and the extras.
            host.callbacks.onError(event.getFailureReason(), String.valueOf(event.getException()));
            Bundle extras = new Bundle();
            extras.putString(EXTRA_TASK_ID, event.getTaskId());
            extras.putString(EXTRA_TASK, String.valueOf(event.getTask()));
            extras.putString(EXTRA_REASON, String.valueOf(event.getFailureReason()));
            extras.putString(EXTRA_ERROR, String.valueOf(event.getException()));
            broadcast("CONNECTION_DISCONNECTED", extras);
        }
    }

    private class Connected extends EventForwarder {
        Connected(EventForwarder parent) {
            super(parent, "Connected", TAG);
        }

        @Override
        public void onEnter() {
            super.onEnter();
            connectionState = ConnectionState.CONNECTED;
            // connectedAt feeds getConnectionAge, and a successful connect clears the retry count.
            connectedAt = System.currentTimeMillis();
            retries = 0;
            broadcast("CONNECTION_CONNECTED", new Bundle());
        }
    }
}
