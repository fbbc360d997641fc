package com.evdedex.messaging.background

import com.evdedex.messaging.model.CallInfo

/**
 * The values of a collaboration call's metadata (CallInfo): notification keys, session states and
 * modes; and the latest state of each consumer's call by dialog.
 */
object CallStates {
    @JvmField
    val cobrowseNotifier = CobrowseNotifier()

    const val KEY_INVITED = "invited"
    const val KEY_ACCEPTED = "accepted"
    const val KEY_JOINED = "joined"
    const val SESSION_STATE_ACTIVE = "active"
    const val SESSION_STATE_IN_CALL = "in_call"
    const val SESSION_STATE_ENDED = "ended"
    const val MODE_VIDEO = "video"

    /**
     * The key is "consumerId/dialogId". A null id becomes the text "null". A later call for the
     * same dialog replaces the earlier one, and entries are never removed.
     */
    private val calls = HashMap<String, CallInfo>()

    @Synchronized
    fun getCallInfo(consumerId: String?, dialogId: String?): CallInfo? = calls["$consumerId/$dialogId"]

    @Synchronized
    fun setCallInfo(consumerId: String?, callInfo: CallInfo) {
        calls["$consumerId/${callInfo.dialogId}"] = callInfo
    }
}
