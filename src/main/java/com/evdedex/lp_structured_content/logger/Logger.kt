/*
 * A process-wide singleton. instance lets Java callers write Logger.instance.warn(...), as
 * ActionParser does. Each line goes to logcat with its Android priority and to subscribers as
 * "tag: msg" with the matching SCLogLevel.
 */
package com.evdedex.lp_structured_content.logger

import android.util.Log

/**
 * The package's log: each line goes to logcat and to every subscribed StructuredContentLog.
 */
object Logger {
    @JvmField
    val instance: Logger = this

    /**
     * Because this is a set, subscribing the same log twice still delivers each line once.
     */
    private val subscribers = mutableSetOf<StructuredContentLog>()

    fun subscribe(structuredContentLog: StructuredContentLog) {
        subscribers.add(structuredContentLog)
    }

    fun debug(tag: String, msg: String) = write(SCLogLevel.DEBUG, Log.DEBUG, tag, msg)

    fun log(tag: String, msg: String) = write(SCLogLevel.INFO, Log.INFO, tag, msg)

    fun warn(tag: String, msg: String) = write(SCLogLevel.WARNING, Log.WARN, tag, msg)

    fun error(tag: String, msg: String) = write(SCLogLevel.ERROR, Log.ERROR, tag, msg)

    fun logError(tag: String, msg: String) = error(tag, msg)

    private fun write(level: SCLogLevel, priority: Int, tag: String, msg: String) {
        Log.println(priority, tag, msg)
        subscribers.forEach { it.log(level, "$tag: $msg") }
    }
}
