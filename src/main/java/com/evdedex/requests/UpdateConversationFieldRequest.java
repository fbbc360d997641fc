/*
 * Updates one conversation field under type cm.UpdateConversationField. Each constructor sets the
 * fields for a family of field names. fillBody switches on the field string to choose which of
 * them go into a conversationField object beside the conversation id. The field name given at
 * construction must match the constructor used, because each case reads its own fields and calls
 * name() on enums that the other constructors leave null.
 */
package com.evdedex.requests;

import com.evdedex.api.response.types.AlertMode;
import com.evdedex.api.response.types.CloseReason;
import com.evdedex.api.response.types.ConversationStatus;
import com.evdedex.api.response.types.CsatStatus;
import com.evdedex.api.response.types.LegacyConversationStatus;
import com.evdedex.messaging.model.Conversations;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateConversationFieldRequest extends AbstractRequest {

    /**
     * Public state read by fillBody; which members matter depends on field.
     */
    public String conversationId;
    public String field;
    public CsatStatus csatStatus;
    public int csatRate;
    public int csatResolution;
    public AlertMode ttrType;
    public int ttrValue;
    public LegacyConversationStatus dialogState;
    public String dialogId;
    public String type;
    public ConversationStatus conversationState;
    private String action;

    /**
     * For Stage or ConversationStateField updates; getFieldName chooses between those two names.
     */
    public UpdateConversationFieldRequest(final String conversationId, final String field, final ConversationStatus conversationState) {
        this.conversationId = conversationId;
        this.field = field;
        this.conversationState = conversationState;
    }

    /**
     * Gives Stage when Conversations.isStageEnabled() is true and ConversationStateField
     * otherwise; both cases write conversationState.
     */
    public static String getFieldName() {
        return Conversations.isStageEnabled() ? "Stage" : "ConversationStateField";
    }

    /**
     * For CSATRate updates; -1 in either number marks that value as not given.
     */
    public UpdateConversationFieldRequest(final String conversationId, final String field, final int csatRate, final int csatResolution, final CsatStatus csatStatus) {
        this.conversationId = conversationId;
        this.field = field;
        this.csatRate = csatRate;
        this.csatResolution = csatResolution;
        this.csatStatus = csatStatus;
    }

    /**
     * For TTRField updates, taking the alert mode and a numeric value.
     */
    public UpdateConversationFieldRequest(final String conversationId, final String field, final AlertMode ttrType, final int ttrValue) {
        this.conversationId = conversationId;
        this.field = field;
        this.ttrType = ttrType;
        this.ttrValue = ttrValue;
    }

    /**
     * For DialogChange updates; type is fixed to UPDATE.
     */
    public UpdateConversationFieldRequest(final String dialogId , final String conversationId, final String field,final String action, final LegacyConversationStatus dialogState) {
        type = "UPDATE";
        this.action =  action;
        this.conversationId = conversationId;
        this.dialogId = dialogId;
        this.field = field;
        this.dialogState = dialogState;

    }

    @Override
    protected void fillBody(JSONObject request) throws JSONException {
        body.put("conversationId", conversationId);
        JSONObject conversationField = new JSONObject();
        conversationField.put("field", field);
        // A field name that matches no case sends only the field key, while a null field throws
        // NullPointerException from the switch.
        switch (field){
            case "CSATRate":
                // csatResolution 1 sends true, 0 or any other non-negative value sends false, and
                // -1 omits the key.
                if (csatResolution > -1)
                    conversationField.put("csatResolutionConfirmation", csatResolution == 1);
                // -1 sends an explicit null rate; for example, csatRate 4 sends 4.
                if (csatRate == -1)
                    conversationField.put("csatRate", JSONObject.NULL);
                else
                    conversationField.put("csatRate", csatRate);
                conversationField.put("status", csatStatus.name());
                break;
            case "Stage":
                conversationField.put("stage", conversationState.name());
                break;
            case "ConversationStateField":
                conversationField.put("conversationState", conversationState.name());
                break;
            case "TTRField":
                conversationField.put("ttrType", ttrType.name());
                conversationField.put("value", ttrValue);
                break;
            case "DialogChange":
                JSONObject dialog = new JSONObject();
                dialog.put("dialogId", dialogId);
                dialog.put("state", dialogState.name());

                // Only a CLOSE state adds closedBy, and it always names the consumer.
                if(dialogState == LegacyConversationStatus.CLOSE) {
                    dialog.put("closedBy", CloseReason.CONSUMER.name());
                }

                // DialogChange repeats the conversation id inside conversationField, in addition
                // to the body.
                conversationField.put("conversationId", conversationId);
                conversationField.put("type", this.type);
                conversationField.put("dialog", dialog);
                break;
            case "ParticipantsChange":
                conversationField.put("type", type);
                conversationField.put("userId", type);
                conversationField.put("role", type);
                break;
        }
        body.put("conversationField", conversationField);
        request.put("body", body);
    }

    @Override
    public String getType() {
        return "cm.UpdateConversationField";
    }

}
