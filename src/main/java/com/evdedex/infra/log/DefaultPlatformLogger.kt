/*
 * Forwards each of the five PlatformLogger levels to the matching android.util.Log method, passing
 * the same tag, message and throwable unchanged.
 */
package com.evdedex.infra.log

import android.util.Log

/** The platform log (logcat). */
class DefaultPlatformLogger : PlatformLogger {
    override fun verbose(tag: String, msg: String, t: Throwable?) { Log.v(tag, msg, t) }
    override fun debug(tag: String, msg: String, t: Throwable?) { Log.d(tag, msg, t) }
    override fun info(tag: String, msg: String, t: Throwable?) { Log.i(tag, msg, t) }
    override fun warning(tag: String, msg: String, t: Throwable?) { Log.w(tag, msg, t) }
    override fun error(tag: String, msg: String, t: Throwable?) { Log.e(tag, msg, t) }
}
