/*
 * Reports consumer actions in a conversation flow to analytics. Each public method builds one
 * AnalyticsEvent of a ConsumerAction kind, attaches its arguments as AnalyticsEventParam pairs
 * keyed by the private constants below, and hands it to the injected AnalyticsService through
 * logUserEvent. The methods share no state besides that service, so they can be called in any
 * order and any number of times, and each call logs one event.
 */
package com.evdedex.infra.analytics.events

import com.evdedex.infra.analytics.AnalyticsEvent
import com.evdedex.infra.analytics.AnalyticsEventKind
import com.evdedex.infra.analytics.AnalyticsEventParam
import com.evdedex.infra.analytics.AnalyticsService
import com.evdedex.infra.auth.AuthType

/**
 * The only dependency: every track method sends its event through analyticsService and keeps
 * nothing itself.
 */
open class LPAnalyticsConsumerActions(private val analyticsService: AnalyticsService) {

    /**
     * Nullable authType and transactionId go into their params as given, and the proactive flag is
     * reported under the richContent key.
     */
    fun trackRequestConversation(authType: AuthType?, language: String, isOutBoundCampaignConversation: Boolean, is_proactive_rich_content: Boolean, transactionId: String?) {
        analyticsService.logUserEvent(
                event = AnalyticsEvent(AnalyticsEventKind.ConsumerAction.REQUEST_CONVERSATION,
                        AnalyticsEventParam(AUTH_TYPE, authType),
                        AnalyticsEventParam(LANGUAGE, language),
                        AnalyticsEventParam(IS_OUTBOUND_CAMPAIGN_CONVERSATION, isOutBoundCampaignConversation),
                        AnalyticsEventParam(IS_PROACTIVE_RICH_CONTENT, is_proactive_rich_content),
                        AnalyticsEventParam(TRANSACTION_ID, transactionId)))
    }

    /**
     * The failure text is sent under error_message, not the plain error key that
     * trackLoadSCImageFailed uses, so the two failure events carry different field names.
     */
    fun trackStartNewConversation(authType: AuthType?, language: String, is_success: Boolean, conversationId: String, transactionId: String?, error: String?) {
        analyticsService.logUserEvent(
                event = AnalyticsEvent(AnalyticsEventKind.ConsumerAction.START_NEW_CONVERSATION,
                        AnalyticsEventParam(AUTH_TYPE, authType),
                        AnalyticsEventParam(LANGUAGE, language),
                        AnalyticsEventParam(IS_SUCCESS, is_success),
                        AnalyticsEventParam(CONVERSATION_ID, conversationId),
                        AnalyticsEventParam(TRANSACTION_ID, transactionId),
                        AnalyticsEventParam(ERROR_START_CONVO, error)))
    }

    /**
     * Sends the same fields as trackRequestConversation minus the outbound campaign flag, as a
     * SHOW_PROACTIVE_MESSAGE_IN_CONVERSATION event.
     */
    fun trackShowProactiveAsWelcomeMessage(authType: AuthType?, language: String, is_proactive_rich_content: Boolean, transactionId: String?) {
        analyticsService.logUserEvent(
                event = AnalyticsEvent(AnalyticsEventKind.ConsumerAction.SHOW_PROACTIVE_MESSAGE_IN_CONVERSATION,
                        AnalyticsEventParam(AUTH_TYPE, authType),
                        AnalyticsEventParam(LANGUAGE, language),
                        AnalyticsEventParam(IS_PROACTIVE_RICH_CONTENT, is_proactive_rich_content),
                        AnalyticsEventParam(TRANSACTION_ID, transactionId)))
    }

    /**
     * scActionType is reported under the key action, and unlike the conversation events no
     * transaction id is attached.
     */
    fun trackClickStructuredContent(authType: AuthType?, language: String, is_proactive_rich_content: Boolean, scActionType: String) {
        analyticsService.logUserEvent(
                event = AnalyticsEvent(AnalyticsEventKind.ConsumerAction.CLICK_STRUCTURED_CONTENT,
                        AnalyticsEventParam(AUTH_TYPE, authType),
                        AnalyticsEventParam(LANGUAGE, language),
                        AnalyticsEventParam(IS_PROACTIVE_RICH_CONTENT, is_proactive_rich_content),
                        AnalyticsEventParam(SC_ACTION_TYPE, scActionType)))
    }

    /**
     * imageUrl is reported under url and the nullable error under error.
     */
    fun trackLoadSCImageFailed(authType: AuthType?, language: String, imageUrl: String, error: String?) {
        analyticsService.logUserEvent(
                event = AnalyticsEvent(AnalyticsEventKind.ConsumerAction.LOAD_SC_IMAGE_FAILED,
                        AnalyticsEventParam(AUTH_TYPE, authType),
                        AnalyticsEventParam(LANGUAGE, language),
                        AnalyticsEventParam(IMAGE_URL, imageUrl),
                        AnalyticsEventParam(ERROR, error)))
    }

    /**
     * These strings are the parameter names seen in the reported data, so changing a value renames
     * the field downstream even though the Kotlin name stays the same.
     */
    companion object {
        // Event parameter keys
        private const val AUTH_TYPE = "auth_type"
        private const val CONVERSATION_ID = "conversation_id"
        private const val ERROR = "error"
        private const val ERROR_START_CONVO = "error_message"
        private const val IMAGE_URL = "url"
        private const val IS_OUTBOUND_CAMPAIGN_CONVERSATION = "isOutBoundCampaignConversation"
        private const val IS_PROACTIVE_RICH_CONTENT = "richContent"
        /**
         * The success flag of trackStartNewConversation is sent as isSuccessRequest.
         */
        private const val IS_SUCCESS = "isSuccessRequest"
        private const val LANGUAGE = "language"
        private const val SC_ACTION_TYPE = "action"
        private const val TRANSACTION_ID = "transaction_id"
    }

}
