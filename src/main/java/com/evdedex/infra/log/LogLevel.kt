package com.evdedex.infra.log

/** Log levels from the most to the least severe: a level shows every level declared before it. */
enum class LogLevel {
    /**
     * The order matters, because comparisons use declaration order with ERROR lowest.
     */
    ERROR, WARNING, INFO, DEBUG, VERBOSE
}
