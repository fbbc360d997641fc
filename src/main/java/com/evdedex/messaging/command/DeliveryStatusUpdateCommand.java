/*
 * Reports one delivery status for a list of message sequences in a dialog. It reads the live
 * session from the engine singleton and does nothing while the connection is closed. When no
 * status is given, it checks whether the target conversation is in the foreground to choose READ,
 * and otherwise stops. The optional listener is attached to the request before the request goes to
 * the socket.
 */
package com.evdedex.messaging.command;

import com.evdedex.conversation.data.ArrayHolder;
import com.evdedex.api.response.types.ChatEventType;
import com.evdedex.infra.ForegroundState;
import com.evdedex.infra.SocketState;
import com.evdedex.infra.Task;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.socket.SocketManager;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.MessagingEngine;
import com.evdedex.messaging.request.conversation.DeliveryStatusUpdateRequest;

import java.util.Arrays;
import java.util.List;

/**
 * Sends a delivery status update for the given message sequences
 */
public class DeliveryStatusUpdateCommand implements Task {

    private String targetId;
    private String brandId;
    private String dialogId;
    private String conversationId;
    /**
     * Holds either the caller's list or a one-element list built from a single sequence.
     */
    private List<Integer> eventIds;
    private ChatEventType status;

    private ArrayHolder listener;

    /**
     * The brandId is passed first to the request.
     */
    public DeliveryStatusUpdateCommand(String brandId, String targetId, String dialogId, String conversationId, List<Integer> eventIds) {
        this.targetId = targetId;
        this.brandId = brandId;
        this.dialogId = dialogId;
        this.conversationId = conversationId;
        this.eventIds = eventIds;
    }

    public DeliveryStatusUpdateCommand(String brandId, String targetId, String dialogId, String conversationId, int sequence, ChatEventType status) {
        // Arrays.asList turns sequence 42 into the fixed-size list [42], which the log then prints
        // as Sequence: [42].
        this(brandId, targetId, dialogId, conversationId, Arrays.asList(sequence));
        this.status = status;
    }

    public DeliveryStatusUpdateCommand(String brandId, String targetId, String dialogId, String conversationId, int sequence, ChatEventType status, ArrayHolder listener) {
        this(brandId, targetId, dialogId, conversationId, sequence, status);
        this.listener = listener;
    }

    @Override
    public void execute() {

        // getSession is null until the engine has started a session, and this result is
        // dereferenced without a check, so a session must exist before execute runs.
        MessagingComponents session = MessagingEngine.getInstance().getSession();
        if (session.getConnection().getState() == SocketState.CLOSE) {
            return ;
        }

        // without an explicit status: READ when the conversation is in the foreground, otherwise ACCEPT without sending
        if (status == null) {
            if (targetId == null || !ForegroundState.getInstance().isConversationInForeground(targetId)) {
                // The status is stored in the field, so running this same command again finds it
                // set to ACCEPT and sends it.
                status = ChatEventType.ACCEPT;
                return;
            }
            status = ChatEventType.READ;
        }

        DeliveryStatusUpdateRequest request = new DeliveryStatusUpdateRequest(brandId, dialogId, conversationId, status, eventIds);
        request.setListener(listener);
        AppLogger.INSTANCE.debug("DeliveryStatusUpdateCommand", String.format("Sending status update request to the agent. Sequence: %s, Status: %s", eventIds, status));
        SocketManager.getInstance().send(request);
    }
}
