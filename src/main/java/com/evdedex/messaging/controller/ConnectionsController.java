/*
 * Holds one AmsConnection per brand and reacts to connection broadcasts by connecting or
 * disconnecting every one of them. Alongside, it keeps three lookups: brand to account id,
 * subscription id to brand, and the set of brands still waiting for their closed-conversation
 * history. When a brand has no connection, most per-brand calls do nothing or return false, 0 or
 * null. closeAll unregisters the receiver and reports through one callback once every connection
 * has closed.
 */
package com.evdedex.messaging.controller;

import android.content.Context;
import android.content.Intent;

import com.evdedex.infra.LocalBroadcastReceiver;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.socket.CloseCallback;
import com.evdedex.infra.preferences.PreferenceManager;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.model.AmsConnection;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one AmsConnection per brand and drives them on connection broadcasts.
 */
public class ConnectionsController {
    protected MessagingComponents host;

    /**
     * Keyed by brand id. Entries are added by addConnection and removed only by clearAll.
     */
    private Map<String, AmsConnection> connections;
    /**
     * Maps brand id to account id. mapBrandToAccount keeps each account id on at most one brand,
     * and lookups by account id scan the entries.
     */
    private Map<String, String> connectionToAccount;
    /**
     * These are concurrent collections, which reject null keys. That is why their accessors check
     * for null first.
     */
    private final Map<String, String> subscriptionToBrand = new ConcurrentHashMap<>();
    private final Set<String> historyPending = ConcurrentHashMap.newKeySet();
    private LocalBroadcastReceiver receiver = null;


    public ConnectionsController(MessagingComponents host) {
        this.host = host;
        connections = new HashMap<>();
        connectionToAccount = new HashMap<>();
    }

    /**
     * Calling again while a receiver is held does nothing, so the receiver is built only once
     * until closeAll drops it.
     */
    public void registerReceiver() {
        if (receiver == null) {
            AppLogger.instance.debug("ConnectionsController", "Registering Connection Receiver");
            receiver = new LocalBroadcastReceiver.Builder()
                    .addAction("CONNECTION_CONNECTED")
                    .addAction("CONNECTION_DISCONNECTED")
                    .build((context, intent) -> onConnectionBroadcast(context, intent));
        }
    }

    private void onConnectionBroadcast(Context context, Intent intent) {
        AppLogger.instance.debug("ConnectionsController","-----Broadcast----- " + intent.getAction());

        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                // Every known connection is told to connect, but read acks are started only for
                // the brand named in the broadcast's extra.
                case "CONNECTION_CONNECTED":
                    host.setConnected(true);
                    connectAll();
                    host.readController.startReadAcks(intent.getStringExtra(AmsConnection.EXTRA_BRAND_ID));
                    break;

                // Any disconnect broadcast disconnects every connection, whichever brand it names.
                case "CONNECTION_DISCONNECTED":
                    for (String brandId : connections.keySet()) {
                        disconnectOne(brandId);
                    }
                    break;
            }
        }
    }

    private void connectAll() {
        for (String brandId : connections.keySet()) {
            connectOne(brandId);
        }
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            AppLogger.instance.debug("ConnectionsController","Unregistering Connection Receiver");
            receiver.unregister();
            receiver = null;
        }
    }

    /**
     * A second add for the same brand keeps the existing connection and resets its retry count
     * instead of replacing it.
     */
    public void addConnection(String brandId) {
        if (getConnection(brandId) == null) {
            AppLogger.instance.info("ConnectionsController","Adding new AmsConnection: " + brandId);
            connections.put(brandId, new AmsConnection(host, brandId));
        } else { // Connection already exists
            getConnection(brandId).resetRetries();
        }
    }

    public boolean isConnected(String brandId) {
        AmsConnection conn = getConnection(brandId);
        return (conn != null && conn.isConnected());
    }

    public boolean isConnecting(String brandId) {
        AmsConnection conn = getConnection(brandId);
        return (conn != null && conn.isConnecting());
    }

    public boolean isDisconnected(String brandId) {
        AmsConnection conn = getConnection(brandId);
        return (conn != null && conn.isDisconnected());
    }

    public boolean isPolling(String brandId) {
        AmsConnection conn = getConnection(brandId);
        return (conn != null && conn.isPolling());
    }

    public AmsConnection.ConnectionState getConnectionState(String brandId) {
        AmsConnection conn = getConnection(brandId);
        if(conn==null)return null;
        return conn.getConnectionState();
    }

    public void setConnectionFlag(String brandId, boolean isAbuse) {
        AmsConnection conn = getConnection(brandId);
        if(conn==null)return;
        conn.setConnectionFlag(isAbuse);
    }

    public void resetConnection(String brandId) {
        setConnectionFlag(brandId, false);
    }

    private void disconnectOne(String brandId) {
        AmsConnection conn = getConnection(brandId);
        if(conn==null)return;
        conn.disconnect();
    }

    private void connectOne(String brandId) {
        AmsConnection conn = getConnection(brandId);
        if(conn==null)return;
        conn.connect();
    }

    public void pauseConnection(String brandId) {
        AmsConnection conn = getConnection(brandId);
        if (conn != null)
            conn.pause();
    }

    public void setConnectionTimeout(String brandId, long connectionTimeout) {
        AmsConnection conn = getConnection(brandId);
        if (conn != null)
            conn.setConnectionTimeout(connectionTimeout);
    }

    public void stopConnection(String brandId) {
        AmsConnection conn = getConnection(brandId);
        if (conn != null)
            conn.stop();
    }

    public void startConnection(String brandId) {
        AmsConnection conn = getConnection(brandId);
        if (conn != null)
            conn.start();
    }

    public long getLastUpdateTime(String brandId) {
        AmsConnection conn = getConnection(brandId);
        if(conn==null) {
            return 0;
        } else {
            return conn.getLastUpdateTime();
        }
    }

    /** How far the brand's clock is from the server's, as the last clock reply gave it. */
    public long getTunnelDelay(String brandId) {
        // Returns exactly the value of getLastUpdateTime, so 0 for a brand without a connection.
        return getLastUpdateTime(brandId);
    }

    public void setLastUpdateTime(String brandId, long update) {
        AmsConnection conn = getConnection(brandId);
        conn.setLastUpdateTime(update);
    }

    /**
     * The accountId that the brandId is mapped to, or null.
     */
    public String getAccountOfBrand(String brandId) {
        return connectionToAccount.get(brandId);
    }

    /**
     * Takes an account id, not a brand id. An account with no mapped brand resolves to a null key,
     * the lookup finds no connection, and nothing is set.
     */
    public void setBrandTime(String accountId, long update) {
        // Looks up the brandId whose mapped value equals accountId.
        AmsConnection conn = getConnection(brandOfAccount(accountId));
        if(conn == null)return;
        conn.setBrandTime(update);
    }

    public void saveLastUpdateTime(String brandId) {
        // Stores the connection's last update time for this brand (0 for an unknown brand).
        PreferenceManager.getInstance().setLongValue("KEY_PREF_LAST_UPDATE_TIME", brandId, getLastUpdateTime(brandId));
    }

    public boolean isBrandUpdating(String accountId) {
        AmsConnection connection = getConnection(brandOfAccount(accountId));
        return (connection != null && connection.isUpdating());
    }

    /** The brandId mapped to the accountId, or null. */
    private String brandOfAccount(String accountId) {
        // Returns the first match in HashMap order. mapBrandToAccount leaves at most one brand per
        // account, so the match is unique.
        for (Map.Entry<String, String> entry : connectionToAccount.entrySet()) {
            if (entry.getValue().equals(accountId)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Maps a brandId to an accountId, dropping any older mapping to the same accountId.
     */
    public void mapBrandToAccount(String accountId, String brandId) {
        // remove old mappings to this accountId.
        Iterator<Map.Entry<String,String>> iter = connectionToAccount.entrySet().iterator();
        // Example: with b1 mapped to A, mapping A to b2 removes b1's entry and then adds b2 → A.
        // Removing through the iterator avoids a ConcurrentModificationException. A brand keeps
        // only its latest account, since put replaces its key's value.
        while (iter.hasNext()) {
            Map.Entry<String,String> entry = iter.next();
            if(entry.getValue().equals(accountId)){
                iter.remove();
            }
        }

        connectionToAccount.put(brandId, accountId);
    }

    /**
     * The brand's subscription to its consumer's conversations was made: their changes come with
     * this id, and the first change brings the history of closed conversations too.
     */
    public void setSubscription(String brandId, String subscriptionId) {
        // The history flag is raised for the brand every time a subscription is recorded. It stays
        // raised until setHistoryPending clears it.
        subscriptionToBrand.put(subscriptionId, brandId);
        historyPending.add(brandId);
    }

    public String getBrandId(String subscriptionId) {
        return subscriptionId == null ? null : subscriptionToBrand.get(subscriptionId);
    }

    /** No subscription is made for a fetch manager: each brand's changes are applied as they come. */
    public boolean isFetchManager(String subscriptionId) {
        return false;
    }

    /** Keeps when the subscription's last change came, as its brand's time. */
    public void setLastNotificationTime(String subscriptionId, long time) {
        // An unknown or null subscription id yields a null brand, so no connection is found and
        // the time is dropped.
        AmsConnection connection = getConnection(getBrandId(subscriptionId));
        if (connection != null) {
            connection.setBrandTime(time);
        }
    }

    public boolean isHistoryPending(String brandId) {
        return brandId != null && historyPending.contains(brandId);
    }

    public void setHistoryPending(String brandId, boolean pending) {
        if (brandId == null) {
            return;
        }
        if (pending) {
            historyPending.add(brandId);
        } else {
            historyPending.remove(brandId);
        }
    }

    public long getConnectionAge(String brandId) {
        AmsConnection conn = getConnection(brandId);
        return conn == null ? 0 : conn.getConnectionAge();
    }

    public boolean isConnectionAlive(String brandId) {
        AmsConnection conn = getConnection(brandId);
        return (conn != null && conn.isAlive());
    }

    /**
     * Looks the connection up by the given id directly in the brand-keyed map, without going
     * through the account-to-brand mapping.
     */
    public void setConnectionActive(String accountId, boolean isActive) {
        AmsConnection connection = getConnection(accountId);
        if(connection == null)return;
        connection.setActive(isActive);
    }

    public AmsConnection getConnection(String brandId) {
        return connections.get(brandId);
    }

    public void closeAll(CloseCallback callback) {
        unregisterReceiver();

        // A live view of the map's values, so its size is the number of close callbacks the
        // counter waits for.
        Collection<AmsConnection> cons = connections.values();

        int numConnections = cons.size();
        if (numConnections > 0) {
            // Example: with three connections, the caller's callback fires on the third onClosed.
            // With none, it fires at once below.
            ConnectionCloseCounter counter = new ConnectionCloseCounter(numConnections, callback);
            for (AmsConnection connection : cons) {
                connection.close(counter);
            }
        } else {
           callback.onClosed();
        }
    }

    /**
     * Empties the connection and account maps only; the subscription map and history set keep
     * their entries.
     */
    public void clearAll() {
        connectionToAccount.clear();
        connections.clear();
    }

    /**
     * Counts close callbacks down from the connection total and passes on only the one that brings
     * remaining to exactly zero.
     */
    private static class ConnectionCloseCounter implements CloseCallback  {
        int remaining;
        private CloseCallback callback;

        public ConnectionCloseCounter(int total, CloseCallback callback) {
            this.callback = callback;
            this.remaining = total;
        }

        @Override
        public void onClosed() {
            remaining--;
            if(remaining==0)
                callback.onClosed();
        }
    }
}
