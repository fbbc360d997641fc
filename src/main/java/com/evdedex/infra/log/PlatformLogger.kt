package com.evdedex.infra.log

/** Where AppLogger's lines go on the device. */
interface PlatformLogger {
    /**
     * t is null for lines that carry no exception.
     */
    fun verbose(tag: String, msg: String, t: Throwable?)
    fun debug(tag: String, msg: String, t: Throwable?)
    fun info(tag: String, msg: String, t: Throwable?)
    fun warning(tag: String, msg: String, t: Throwable?)
    fun error(tag: String, msg: String, t: Throwable?)
}
