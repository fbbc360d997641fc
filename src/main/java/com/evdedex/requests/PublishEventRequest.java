/*
 * Publishes a conversation event under type ms.PublishEvent. Each of the three constructors fills
 * the fields that one EventType needs. Content events take a payload, a content type, an event id
 * and metadata; chat-state events take a ChatState; accept-status events take a status, sequence
 * numbers and metadata. fillBody writes the dialog and conversation ids plus an event object whose
 * extra keys depend on the type. The response reads a sequence number back from the reply body.
 */
package com.evdedex.requests;

import com.evdedex.publish.message.PayloadSource;
import com.evdedex.conversation.data.ArrayHolder;
import com.evdedex.conversation.data.ContentType;
import com.evdedex.infra.model.types.ChatState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishEventRequest extends AbstractRequest {

    private PayloadSource contentMessage;
    private ContentType contentType;
    private String conversationId;
    private String dialogId;
    private EventType eventType;
    private ArrayHolder metadata;
    private ChatState chatState;
    private String status;
    private String eventId;
    /**
     * Used only by AcceptStatusEvent, and it must be non-null then, because fillBody iterates it.
     */
    int[] sequenceList;

    /**
     * Constructor for ContentEvent; chatState, status and sequenceList stay unset.
     */
    public PublishEventRequest(String dialogId, String conversationId, PayloadSource message,
                               EventType eventType, ContentType contentType, String eventId, ArrayHolder metadata){
        this.dialogId = dialogId;
        this.conversationId = conversationId;
        contentMessage = message;
        this.contentType = contentType;
        this.eventType = eventType;
        this.eventId = eventId;
        this.metadata = metadata;
    }

    /**
     * Constructor for ChatStateEvent; it carries no metadata, payload or event id.
     */
    public PublishEventRequest(String dialogId, String conversationId, EventType eventType, ChatState chatState){
        this.dialogId = dialogId;
        this.conversationId = conversationId;
        this.eventType = eventType;
        this.chatState = chatState;

    }

    /**
     * Constructor for AcceptStatusEvent, taking a status string and a list of sequence numbers.
     */
    public PublishEventRequest(String dialogId, String conversationId, EventType eventType, String status, int[] sequenceList, ArrayHolder metadata){
        this.dialogId = dialogId;
        this.conversationId = conversationId;
        this.eventType = eventType;
        this.status = status;
        this.sequenceList = sequenceList;
        this.metadata = metadata;
    }

    @Override
    protected void fillBody(JSONObject request) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("dialogId", dialogId);
        body.put("conversationId", conversationId);
        JSONObject event = new JSONObject();
        event.put("type", eventType.name());
        // The event type must match the constructor used. For example, ChatStateEvent on an object
        // built by the content constructor fails on a null chatState.
        switch (eventType){
            case ContentEvent:
                event.put("contentType", contentType.getMimeType());
                event.put("message", contentMessage.getPayload());
                // The event id goes on the body, not inside the event object.
                body.put("eventId", eventId);
                // Metadata is attached at the top level of the frame, beside id and type, rather
                // than inside body.
                if (metadata != null)
                    request.put("metadata", metadata.getArray());
                break;
            case ChatStateEvent:
                event.put("chatState", chatState.name());
                break;
            case AcceptStatusEvent:
                event.put("status", status);
                JSONArray seqList = new JSONArray();
                // Copies the int array in order; an empty array yields an empty sequenceList.
                for (int sequence : sequenceList) {
                    seqList.put(sequence);
                }
                event.put("sequenceList", seqList);
                if (metadata != null)
                    request.put("metadata", metadata.getArray());
                break;
        }
        body.put("event", event);
        request.put("body", body);
    }

    @Override
    public String getType() {
        return "ms.PublishEvent";
    }

    public static class PublishEventResponse extends com.evdedex.conversation.model.BaseResponse<PublishEventResponse.Sequence>{

        PublishEventResponse.Sequence result;

        public PublishEventResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            result = new PublishEventResponse.Sequence();

            JSONObject body = jsonObject.getJSONObject("body");
            if (body != null) {
                // A missing sequence reads as -1.
                result.sequence = body.optInt("sequence", -1);
            }
        }

        public Sequence getResult(){
            return result;
        }

        public static class Sequence {
            public int sequence;
        }

    }

    /**
     * Selects the branch taken in fillBody; its name() is sent as the event's type.
     */
    public enum EventType{
        ContentEvent,
        ChatStateEvent,
        AcceptStatusEvent
    }

}
