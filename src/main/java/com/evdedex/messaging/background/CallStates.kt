package com.evdedex.messaging.background

/**
 * The values of a collaboration call's metadata (CallInfo): notification keys, session states and
 * modes.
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
}
