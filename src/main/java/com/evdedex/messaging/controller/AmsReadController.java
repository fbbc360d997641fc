/*
 * Sends read acknowledgements for a brand when its connection comes up, and again whenever a
 * foreground broadcast reports a screen in the read state. startReadAcks sends an immediate ack
 * and makes sure a receiver for the foreground action exists. stop unregisters the receiver and
 * drops it, so a later start builds a new one. Every ack path first checks that the brand's
 * connection is connected.
 */
package com.evdedex.messaging.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evdedex.infra.ForegroundState;
import com.evdedex.infra.LocalBroadcastReceiver;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.MessagingEngine;

public class AmsReadController {

    private final MessagingComponents owner;
    private LocalBroadcastReceiver receiver;

    public AmsReadController(MessagingComponents owner) {
        this.owner = owner;
    }

    /**
     * The first call builds the receiver. Later calls, while it is still held, only call register
     * on it again.
     */
    public void startReadAcks(String brandId) {
        sendReadAckForBrand(brandId);
        if(receiver == null) {
            receiver = new LocalBroadcastReceiver.Builder()
                    .addAction("SCREEN_FOREGROUND_ACTION")
                    .build((context, intent) -> onForegroundBroadcast(context, intent));
        } else {
            receiver.register();
        }
    }

    private void onForegroundBroadcast(Context context, Intent intent) {
        String brandId = intent.getStringExtra("brand_id");
        String targetId = intent.getStringExtra("target_id");
        boolean isInReadState = intent.getBooleanExtra("is_foreground", false);
        // Acks are sent only while the brand's connection is connected and the screen
        // says it is in the foreground.
        if (isInReadState && owner.connectionsController.isConnected(brandId)) {
            AppLogger.instance.debug("AmsReadController","Sending read ack for targetId " + targetId);
            String conversationId = owner.getConversationId(targetId);
            owner.messagesController.sendReadAck(brandId, targetId, conversationId);
        }
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
    }

    /**
     * A null or empty brand id sends nothing. This ack carries no target id, and its conversation
     * id is looked up by brand id through the engine's controller rather than through owner.
     */
    private void sendReadAckForBrand(String brandId) {
        if(!TextUtils.isEmpty(brandId)) {
            if (!owner.connectionsController.isConnected(brandId)) return;
            if(!ForegroundState.getInstance().isBrandForeground(brandId)) return;
            AppLogger.instance.debug("AmsReadController"," (onConnected) Sending read ack for brandId " + brandId );

            String conversationId = MessagingEngine.getInstance().getController().getConversationId(brandId);
            owner.messagesController.sendReadAck(brandId, null, conversationId);
        }
    }

    public void stop(){
        unregisterReceiver();
    }

}
