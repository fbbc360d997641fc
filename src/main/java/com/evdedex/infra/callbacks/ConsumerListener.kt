/*
 * A listener that receives the consumer state before and after a change, together with the old and
 * new auth info, either of which may be null.
 */
package com.evdedex.infra.callbacks

import com.evdedex.infra.auth.AuthInfo
import com.evdedex.infra.managers.ConsumerManager.ConsumerState

interface ConsumerListener {

    fun onStateChanged(oldState: ConsumerState, newState: ConsumerState, oldAuthInfo: AuthInfo?, newAuthInfo: AuthInfo?)
}
