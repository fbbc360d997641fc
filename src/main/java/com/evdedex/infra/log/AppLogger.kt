/*
 * Records every log call in a bounded in-memory history and forwards only those lines that pass
 * the configured level to a platform logger under the fixed tag "EvdeDex". Each logging entry
 * point, including the short aliases and the flow variants, funnels into one of five per-level
 * Throwable methods, and the flow variants first join their tag and flow tag as "tag::flow".
 * History recording ignores loggingLevel, so snapshots can hold lines the platform never printed.
 * Errors also carry their code name and trigger a flush of the infra logger once InfraCore is
 * ready.
 */
package com.evdedex.infra.log

import com.evdedex.infra.InfraCore
import com.evdedex.infra.errors.ErrorCodes

object AppLogger {
    /** The logger as Java callers name it (AppLogger.instance). */
    @JvmField
    val instance = this

    private var platformLogger: PlatformLogger = DefaultPlatformLogger()
    /**
     * The queue is built with 100; how it treats overflow and filters by level is left to
     * LoggingQueue.
     */
    private val history: LoggingQueue = LoggingQueue(100)
    /**
     * The level gates compare enum order, so the meaning of a change here depends on how LogLevel
     * is declared; the default is INFO.
     */
    var loggingLevel = LogLevel.INFO
    var dataMaskingEnabled = true

    init {
        // The start marker goes only into history, never to the platform logger.
        history.add(LogLine(LogLevel.INFO, "EvdeDex", "== Start of EvdeDex Logs ==", null))
    }

    fun verbose(tag: String, message: String) {
        verboseThrowable(tag, message, null)
    }

    fun verboseThrowable(tag: String, message: String, throwable: Throwable?) {
        history.add(LogLine(LogLevel.VERBOSE, tag, message, throwable))
        // The line is already in history before this check, so raising or lowering loggingLevel
        // never affects what snapshots contain.
        if (LogLevel.VERBOSE <= loggingLevel) {
            // The platform tag is always "EvdeDex"; the caller's tag moves into the message as
            // "[[tag]]  message".
            platformLogger.verbose("EvdeDex", "[[$tag]]  $message", throwable)
        }
    }

    fun debug(tag: String, message: String) {
        debugThrowable(tag, message, null)
    }

    fun d(tag: String, message: String) = debug(tag, message)

    fun i(tag: String, message: String) = info(tag, message)

    fun w(tag: String, message: String) = warning(tag, message)

    @JvmOverloads
    fun e(tag: String, errCode: ErrorCodes, message: String, throwable: Throwable? = null) =
        errorThrowable(tag, errCode, message, throwable)

    fun debugFlow(tag: String, flowTag: FlowTags, message: String) {
        // For example, tag "Sync" with a flow value of "login" is logged under the tag
        // "Sync::login".
        debugThrowable("$tag::${flowTag.value}", message, null)
    }

    fun debugThrowable(tag: String, message: String, throwable: Throwable?) {
        history.add(LogLine(LogLevel.DEBUG, tag, message, throwable))
        if (LogLevel.DEBUG <= loggingLevel) {
            platformLogger.debug("EvdeDex", "[[$tag]]  $message", throwable)
        }
    }

    fun info(tag: String, message: String) {
        infoThrowable(tag, message, null)
    }

    fun infoFlow(tag: String, flowTag: FlowTags, message: String) {
        infoThrowable("$tag::${flowTag.value}", message, null)
    }

    fun infoFlowThrowable(tag: String, flowTag: FlowTags, message: String, exception: Throwable) {
        infoThrowable("$tag::${flowTag.value}", message, exception)
    }

    fun infoThrowable(tag: String, message: String, throwable: Throwable?) {
        history.add(LogLine(LogLevel.INFO, tag, message, throwable))
        if (LogLevel.INFO <= loggingLevel) {
            platformLogger.info("EvdeDex", "[[$tag]]  $message", throwable)
        }
    }

    fun warning(tag: String, message: String) {
        warningThrowable(tag, message, null)
    }

    fun warningFlowThrowable(tag: String, flowTag: FlowTags, message: String, exception: Throwable) {
        warningThrowable("$tag::${flowTag.value}", message, exception)
    }

    fun warningThrowable(tag: String, message: String, throwable: Throwable?) {
        history.add(LogLine(LogLevel.WARNING, tag, message, throwable))
        if (LogLevel.WARNING <= loggingLevel) {
            platformLogger.warning("EvdeDex", "[[$tag]]  $message", throwable)
        }
    }

    fun error(
        tag: String,
        errCode: ErrorCodes,
        message: String,
    ) {
        errorThrowable(tag, errCode, message, null)
    }

    fun error(tag: String, errCode: ErrorCodes, message: String, throwable: Throwable?) {
        errorThrowable(tag, errCode, message, throwable)
    }

    fun errorFlow(
        tag: String,
        flowTag: FlowTags,
        errCode: ErrorCodes,
        message: String,
    ) {
        errorThrowable("$tag::${flowTag.value}", errCode, message, null)
    }

    fun errorFlowThrowable(
        tag: String,
        flowTag: FlowTags,
        errCode: ErrorCodes,
        message: String,
        exception: Throwable,
    ) {
        errorThrowable("$tag::${flowTag.value}", errCode, message, exception)
    }

    fun errorThrowable(
        tag: String,
        errCode: ErrorCodes,
        message: String,
        throwable: Throwable?,
    ) {
        // History keeps the tag in its own field, so only the code is prefixed here, for example
        // "[SOME_CODE] message", while the platform line below also gets "[[tag]]".
        history.add(LogLine(LogLevel.ERROR, tag, "[${errCode.name}] $message", throwable))

        if (LogLevel.ERROR <= loggingLevel) {
            platformLogger.error("EvdeDex", "[[$tag]]  [${errCode.name}] $message", throwable)
        }

        // The flush is skipped until InfraCore reports ready, so errors logged earlier remain
        // unflushed.
        if (InfraCore.instance.isReady()) {
            InfraCore.instance.getLogger().flush()
        }
    }

    // With masking on, non-empty values are replaced by a fixed placeholder; null stays null.
    fun mask(pii: Any?): String? =
        if (dataMaskingEnabled) {
            // Empty text stays empty rather than becoming the placeholder, so masked output still
            // shows whether a value was blank.
            pii?.toString()?.let { text ->
                if (text.isEmpty()) {
                    ""
                } else {
                    "********"
                }
            }
        } else {
            // With masking off, the plain toString text is returned and may expose the value.
            pii?.toString()
        }

    /**
     * Filtering by level is done by LoggingQueue.snapshot, not by loggingLevel.
     */
    fun getLogSnapshot(level: LogLevel): List<LogLine> = history.snapshot(level)
}
