package com.evdedex.infra.log

import java.util.ArrayDeque

/** The last [capacity] log lines; the oldest goes once it is full. */
class LoggingQueue(private val capacity: Int) {
    private val lines = ArrayDeque<LogLine>(capacity)

    @Synchronized
    fun add(line: LogLine) {
        // When full, the oldest line is dropped so the size never passes capacity.
        if (lines.size == capacity) {
            lines.removeFirst()
        }
        lines.addLast(line)
    }

    /** The kept lines of [level] and every more severe level, oldest first. */
    @Synchronized
    fun snapshot(level: LogLevel): List<LogLine> = lines.filter { it.level <= level }
}
