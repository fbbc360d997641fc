/*
 * Holds one state and AuthInfo pair, starting as NOT_AUTHENTICATED with no info. setState replaces
 * both, then hands every listener the old and new pair.
 */
package com.evdedex.infra.managers

import com.evdedex.infra.auth.AuthInfo
import com.evdedex.infra.callbacks.ConsumerListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The consumer's authentication state, which the authentication flow sets and listeners follow.
 */
class ConsumerManager {

    enum class ConsumerState { NOT_AUTHENTICATED, AUTHENTICATED }

    /**
     * Copy-on-write lets listeners be added while setState is iterating over them.
     */
    private val listeners = CopyOnWriteArrayList<ConsumerListener>()
    private var state = ConsumerState.NOT_AUTHENTICATED
    private var authInfo: AuthInfo? = null

    fun addStateListener(listener: ConsumerListener) {
        listeners.add(listener)
    }

    fun setState(newState: ConsumerState, newAuthInfo: AuthInfo?) {
        val oldState = state
        val oldAuthInfo = authInfo
        state = newState
        authInfo = newAuthInfo
        // Listeners run on the caller's thread and are called even when neither the state nor the
        // info changed.
        listeners.forEach { it.onStateChanged(oldState, newState, oldAuthInfo, newAuthInfo) }
    }

    fun isLoggedIn(): Boolean = state == ConsumerState.AUTHENTICATED

    fun getAuthInfo(): AuthInfo? = authInfo
}
