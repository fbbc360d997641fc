/*
 * Publishes a status, given as a ChatEventType, for a list of event ids in one dialog of a
 * conversation, and discards the server's reply. The body is assembled only when buildBody runs. A
 * listener set through setListener before then goes into the body along with the ids as they stand
 * at that moment.
 */
package com.evdedex.messaging.request.conversation;

import com.evdedex.conversation.data.ArrayHolder;
import com.evdedex.api.response.types.ChatEventType;
import com.evdedex.requests.NamedRequest;
import com.evdedex.requests.PublishEventRequest;
import com.evdedex.infra.network.socket.ResponseHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for updating the message status.
 */
public class DeliveryStatusUpdateRequest extends NamedRequest<PublishEventRequest.PublishEventResponse, DeliveryStatusUpdateRequest> {
    private String dialogId;
    private String conversationId;
    private ChatEventType status;
    private List<Integer> eventIds;
    /**
     * Fixed to AcceptStatusEvent for every instance; nothing in the class changes it.
     */
    private PublishEventRequest.EventType eventType = PublishEventRequest.EventType.AcceptStatusEvent;
    /**
     * Optional ArrayHolder that is passed into the body. It stays null unless setListener is
     * called before buildBody.
     */
    private ArrayHolder listener = null;

    public DeliveryStatusUpdateRequest(String requestId, String dialogId, String conversationId, ChatEventType status, List<Integer> eventIds) {
        super(requestId);
        this.dialogId = dialogId;
        this.conversationId = conversationId;
        this.status = status;
        this.eventIds = eventIds;
    }

    public void setListener(ArrayHolder listener) {
        this.listener = listener;
    }

    @Override
    protected String getName() {
        return "DeliveryStatusUpdateRequest";
    }

    @Override
    protected String buildBody() {
        // Copies the boxed ids into an int array in list order. For example, [3, 7] becomes {3,
        // 7}, and an empty list gives an empty array.
        int[] eventIntArray = new int[eventIds.size()];

        int i = 0;
        for (Integer eventId : eventIds) {
            eventIntArray[i++] = eventId;
        }

        // The status is sent by its enum constant name, as returned by name(), next to the id
        // array and the listener.
        return new PublishEventRequest(dialogId, conversationId, eventType,
                status.name(), eventIntArray, listener).serialize(getRequestId());
    }

    @Override
    protected ResponseHandler<PublishEventRequest.PublishEventResponse, DeliveryStatusUpdateRequest> createResponseHandler() {
        return new ResponseHandler<PublishEventRequest.PublishEventResponse, DeliveryStatusUpdateRequest>() {
            @Override
            protected boolean handleResponse(PublishEventRequest.PublishEventResponse response) {
                return handlePublishResponse(response);
            }

            @Override
            protected PublishEventRequest.PublishEventResponse parse(JSONObject raw) throws JSONException {
                return parseResponse(raw);
            }

            @Override
            public String getType() {
                return "ms.PublishEventResponse";
            }

            protected PublishEventRequest.PublishEventResponse parseResponse(JSONObject raw) throws JSONException {
                return new PublishEventRequest.PublishEventResponse(raw);
            }

            // Returns true without reading msg, so every parsed reply is accepted and dropped.
            protected boolean handlePublishResponse(PublishEventRequest.PublishEventResponse msg) {
                // discard
                return true;
            }
        };
    }

}
