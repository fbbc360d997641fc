/*
 * Picks the response handler for a general socket message by its type string, building the handler
 * over the shared messaging components. Two types are recognised; any other type is logged as an
 * error and yields null, so callers must handle a null handler.
 */
package com.evdedex.messaging;

import com.evdedex.conversation.event.ConversationEventResponse;
import com.evdedex.api.response.events.MessagingEventNotification;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.socket.ResponseHandler;
import com.evdedex.infra.network.socket.GeneralResponseHandler;

public class GeneralMessagingResponseHandler extends GeneralResponseHandler {

    private final MessagingComponents messagingManager;

    GeneralMessagingResponseHandler(MessagingComponents messagingManager) {
        this.messagingManager = messagingManager;
    }

    @Override
    protected ResponseHandler getResponseHandler(String messageType) {

        // The literal comes first, so this check accepts a null type; the second check below calls
        // equals on messageType itself, so messageType must not be null.
        if ("cqm.ExConversationChangeNotification".equals(messageType)) {
            AppLogger.INSTANCE.debug("FLOW_RESPONSES_GeneralMessagingResponseHandler",
                    "Creating general response - ExConversationChangeNotification - for message type :" + messageType);
            return ConversationEventResponse.fromMessagingContext(messagingManager);
        }

        if (messageType.equals(MessagingEventNotification.Companion.getType())) {
            AppLogger.INSTANCE.debug("FLOW_RESPONSES_GeneralMessagingResponseHandler",
                    "Creating general response - MessagingEventNotification - for message type :" + messageType);
            return MessagingEventNotification.Companion.create(messagingManager);
        }

        // Every type not matched above ends here, and the null return means there is no handler
        // for it.
        AppLogger.INSTANCE.error("FLOW_RESPONSES_GeneralMessagingResponseHandler", ErrorCodes.ERR_000000BC, "Couldn't find general response for message type :" + messageType);
        return null;
    }
}
