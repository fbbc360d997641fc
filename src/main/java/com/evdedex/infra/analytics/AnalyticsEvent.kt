package com.evdedex.infra.analytics

/**
 * One user event: its kind (an AnalyticsEventKind constant) and its parameters, in order.
 */
class AnalyticsEvent(private val eventKind: Any, private vararg val params: AnalyticsEventParam) {

    /**
     * Typed Any so that any AnalyticsEventKind enum fits. LoggosClient sends its toString().
     */
    fun getEventKind(): Any = eventKind

    fun getParams(): Array<out AnalyticsEventParam> = params
}

/**
 * A null value is sent as JSON null.
 */
class AnalyticsEventParam(val key: String, val value: Any?)

object AnalyticsEventKind {

    enum class Trigger { LOGOUT, HANDLE_PUSH }

    enum class ConsumerAction {
        REQUEST_CONVERSATION,
        START_NEW_CONVERSATION,
        SHOW_PROACTIVE_MESSAGE_IN_CONVERSATION,
        CLICK_STRUCTURED_CONTENT,
        LOAD_SC_IMAGE_FAILED,
    }
}
