package com.evdedex.infra.log

/** One line of the log history. */
class LogLine(val level: LogLevel, val tag: String, val message: String, throwable: Throwable?)
