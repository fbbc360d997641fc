package com.evdedex.messaging.background

import android.text.TextUtils
import com.evdedex.api.response.model.types.UserType
import com.evdedex.conversation.data.ChangeResult
import com.evdedex.conversation.data.DialogData
import com.evdedex.infra.log.AppLogger
import com.evdedex.messaging.MessagingComponents

/**
 * Told of each call (cobrowse) dialog of a changed conversation: the agent who calls is loaded, so
 * that the invitation can show who it is.
 */
class CobrowseNotifier {

    fun notifyCobrowse(brandId: String, components: MessagingComponents, dialog: DialogData, change: ChangeResult, agentId: String) {
        AppLogger.debug("CobrowseNotifier", "Call dialog " + dialog.dialogId + " of " + change.conversationId + ": " + dialog.state)
        // With an empty or null agent id the dialog is only logged and no participant is loaded.
        if (!TextUtils.isEmpty(agentId)) {
            components.conversationUtils.loadParticipants(brandId, arrayOf(agentId), UserType.AGENT, dialog.dialogId, false, false)
        }
    }
}
