/*
 * Reports whether the active network is connected, using the application context held by
 * InfraCore.
 */
package com.evdedex.infra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a network connection.
 */
public class NetworkStatus {

    public static boolean isConnected() {
        // This relies on InfraCore.init having run, because before that the context is null.
        ConnectivityManager manager = (ConnectivityManager) InfraCore.instance.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
