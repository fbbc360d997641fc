/*
 * Parses a change-notification message: the base response code, then a required body holding a
 * subscription id and a list of ChangeItem entries. fromMessagingContext supplies the socket
 * response handler for these notifications.
 */
package com.evdedex.conversation.event;

import android.text.TextUtils;

import com.evdedex.errors.SdkError;
import com.evdedex.conversation.model.BaseResponse;
import com.evdedex.conversation.data.ChangeItem;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.socket.ResponseHandler;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.conversationchange.ConversationChangeNotificationResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationEventResponse extends BaseResponse<ConversationEventResponse.ChangesNotification>{

    public static class ChangesNotification {
        private ChangeItem[] changes;
        private String subscriptionId;

        public ChangesNotification(JSONObject json) throws JSONException {
            subscriptionId = json.optString("subscriptionId");
            // A missing or empty subscriptionId rejects the whole notification with JSONException.
            if (TextUtils.isEmpty(subscriptionId)) {
                throw new JSONException("no subscription id");
            }

            JSONArray changesArr = json.optJSONArray("changes");
            // A missing changes array yields an empty changes list.
            if (changesArr == null) {
                changesArr = new JSONArray();
            }

            changes = new ChangeItem[changesArr.length()];

            for (int i = 0; i < changes.length; i++) {
                // An entry whose ChangeItem fails with SdkError is logged and leaves a null slot,
                // so callers of getChanges must skip nulls; a JSONException, e.g. from a missing
                // type, propagates out of the constructor.
                try {
                    changes[i] = new ChangeItem(changesArr.getJSONObject(i));
                } catch (SdkError sdkError) {
                    AppLogger.instance.errorThrowable("cqm.ExConversationChangeNotification", ErrorCodes.ERR_000000AE, "Failed to parse JSON", sdkError);
                }
            }
        }

        public String getSubscriptionId() {
            return subscriptionId;
        }

        public ChangeItem[] getChanges() {
            return changes;
        }
    }

    public ChangesNotification body;

    public ConversationEventResponse(JSONObject json) throws JSONException {
        super(json);
        // body is required: getJSONObject throws when it is absent.
        body = new ChangesNotification(json.getJSONObject("body"));
    }

    public static ResponseHandler fromMessagingContext(MessagingComponents messagingComponents) {
        return new ConversationChangeNotificationResponseHandler(messagingComponents);
    }
}
