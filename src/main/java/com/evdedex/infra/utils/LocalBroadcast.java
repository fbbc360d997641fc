/*
 * Sends an intent with the given action and extras to the receivers registered with
 * LocalBroadcastManager in this process. It goes through InfraCore's application context, which
 * must be set first.
 */
package com.evdedex.infra.utils;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evdedex.infra.InfraCore;

/**
 * Broadcasts inside the app, over LocalBroadcastManager.
 */
public class LocalBroadcast {

    public static void sendBroadcast(String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.putExtras(extras);
        LocalBroadcastManager.getInstance(InfraCore.instance.getApplicationContext()).sendBroadcast(intent);
    }
}
