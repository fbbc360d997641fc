/*
 * Turns a pushed socket message into a Notification, then applies it in handleResponse. Chat-state
 * events from any originator that is not the consumer drive session.onAgentTyping. Every event in
 * the batch then goes to session.dialogs.storeMessages. The storage callback sends the read
 * acknowledgement when the stored dialog's brand is the foreground target.
 */
package com.evdedex.api.response.events

import com.evdedex.conversation.data.ParticipantInfo
import com.evdedex.conversation.event.ConversationEvent
import com.evdedex.infra.ForegroundState
import com.evdedex.infra.ResultCallback
import com.evdedex.infra.log.AppLogger
import com.evdedex.infra.model.types.ChatState
import com.evdedex.infra.network.socket.ResponseHandler
import com.evdedex.messaging.MessagingComponents
import com.evdedex.messaging.model.DialogEntity
import org.json.JSONObject

/**
 * The events of a dialog that the socket pushes as they happen (body {dialogId, changes: [event]}):
 * messages, accept and read statuses, which are stored (READ sent back at once for the agent's
 * messages while the account's screen is in the foreground), and the agent's chat state.
 */
class MessagingEventNotification(private val session: MessagingComponents) :
    ResponseHandler<MessagingEventNotification.Notification, Any>() {

    /**
     * Holds the dialog id and its events in the same order as the changes array.
     */
    class Notification(val dialogId: String, val events: ArrayList<ConversationEvent>)

    companion object {
        private const val TAG = "MessagingEventNotification"
        val type = "ms.MessagingEventNotification"

        fun create(session: MessagingComponents): ResponseHandler<*, *> = MessagingEventNotification(session)
    }

    /**
     * A missing body, changes or dialogId makes the getters throw JSONException. An empty changes
     * array gives a Notification with no events.
     */
    override fun parse(raw: JSONObject): Notification {
        val body = raw.getJSONObject("body")
        val changes = body.getJSONArray("changes")
        val events = ArrayList<ConversationEvent>()
        for (i in 0 until changes.length()) {
            events.add(ConversationEvent(changes.getJSONObject(i)))
        }
        return Notification(body.getString("dialogId"), events)
    }

    override fun handleResponse(data: Notification): Boolean {
        for (event in data.events) {
            // A null originatorMetadata or a null role is not CONSUMER, so such a chat state also
            // counts as the agent's. Each matching event calls onAgentTyping, so with several in
            // one batch the last one decides.
            if (event.event?.type == "ChatStateEvent" && event.originatorMetadata?.role != ParticipantInfo.ParticipantRole.CONSUMER) {
                // chatState "COMPOSING" gives true. Any other state, or a null one, gives false.
                session.onAgentTyping(event.event?.chatState == ChatState.COMPOSING.name)
            }
        }
        // Chat-state events are stored along with the rest, since the list is passed unfiltered.
        session.dialogs.storeMessages(data.dialogId, data.events, false, true, object : ResultCallback<DialogEntity, Exception> {
            override fun onSuccess(dialog: DialogEntity?) {
                // The read ack needs a non-null dialog whose brandId equals ForegroundState's
                // current target.
                if (dialog != null && ForegroundState.getInstance().isBrandForeground(dialog.brandId)) {
                    session.messagesController.sendReadAck(dialog.brandId, dialog.targetId, dialog.conversationId)
                }
            }

            override fun onError(error: Exception) {
                // A storage failure is only logged, and no read ack is sent.
                AppLogger.warningThrowable(TAG, "Couldn't store the events of " + data.dialogId, error)
            }
        })
        // Returns true whatever the storage outcome, since that is reported later through the
        // callback.
        return true
    }
}
