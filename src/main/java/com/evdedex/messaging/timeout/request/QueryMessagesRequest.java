/*
 * Loads one conversation's message history from the message-history search API and stores it
 * grouped by dialog. execute sends the request when the msgHist domain is set and marks the
 * conversation's request as started. A successful reply is parsed into ConversationEvents, split
 * by dialog id, and each group is stored through the dialogs controller. A ResultAggregator
 * gathers the outcome of each store, and onDialogsStored turns them into a single success or
 * failure. Both outcomes clear the started mark before the optional callback runs.
 */
package com.evdedex.messaging.timeout.request;

import android.net.Uri;
import android.text.TextUtils;

import com.evdedex.conversation.event.ConversationEvent;
import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.log.FlowTags;
import com.evdedex.infra.network.http.HttpHandler;
import com.evdedex.infra.network.http.request.GetRequest;
import com.evdedex.infra.utils.ResultAggregator;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.RequestType;
import com.evdedex.messaging.command.AbstractCommand;
import com.evdedex.messaging.model.DialogEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryMessagesRequest extends AbstractCommand {
    public QueryMessagesRequest(MessagingComponents controller, String brandId, String conversationId, String conversationUUID, boolean shouldNotifyUI) {
        // Fields used below, such as controller, brandId, dialogId, mainDialogId, shouldNotifyUI
        // and callback, come from AbstractCommand.
        super(controller, conversationUUID, conversationId, brandId, shouldNotifyUI);
    }

    @Override
    public void execute() {
        String domain = this.controller.accountsController.getAccountSetting(this.brandId, "msgHist");
        // With no msgHist domain nothing is sent, nothing is marked started, and the callback is
        // not called.
        if (!TextUtils.isEmpty(domain)) {
            // Get messages history
            String url = String.format("https://%s/messaging_history/api/account/%s/conversations/conversation/content/%s", domain, this.brandId, "search");
            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("conversationId", this.dialogId);
            builder.appendQueryParameter("source", "SDK_Android_History");
            String requestUrl = builder.build().toString();
            AppLogger.INSTANCE.debug("QueryMessagesINCACommand", "Getting inca messages url " + requestUrl);
            GetRequest request = new GetRequest(requestUrl);
            request.addHeader("Authorization", "Bearer " + controller.accountsController.getAccount(brandId).getAccessToken());
            request.setHeaders(controller.accountsController.getHeaders(brandId));
            request.setTimeout(30000);

            request.setCallback(new ResultCallback<String, Exception>() {
                @Override
                public void onSuccess(String result) {
                    AppLogger.INSTANCE.debug("QueryMessagesINCACommand", "onSuccess with INCA history response details " + result);

                    // An empty response fails the query.
                    if (TextUtils.isEmpty(result)) {
                        notifyFailure();
                        return;
                    }

                    try {
                        JSONObject root = new JSONObject(result);
                        JSONArray messages = root.optJSONArray("messageEventRecords");
                        // The parser is a class with the same simple name in another package, so
                        // it is named in full here.
                        com.evdedex.requests.QueryMessagesRequest.QueryMessagesResponse response = new com.evdedex.requests.QueryMessagesRequest.QueryMessagesResponse(messages);
                        ArrayList<ConversationEvent> messageEvents = response.getMessages();
                        storeMessagesByDialog(messageEvents);
                    } catch (JSONException e) {
                        AppLogger.INSTANCE.errorThrowable("QueryMessagesINCACommand", ErrorCodes.ERR_000000CB, "JSONException while parsing " + result, e);
                        notifyFailure();
                    }
                }

                @Override
                public void onError(Exception error) {
                    AppLogger.INSTANCE.errorThrowable("QueryMessagesINCACommand", ErrorCodes.ERR_000000CC, "Exception", error);
                    notifyFailure();
                }
            });

            HttpHandler.execute(request);
            // Marked started after the hand-off; notifyFailure and notifySuccess each clear the
            // mark.
            this.markRequestStarted();
        }
    }

    private void storeMessagesByDialog(ArrayList<ConversationEvent> messages) {
        HashMap<String, ArrayList<ConversationEvent>> messageGroupByDialogsId = new HashMap<>();
        // Seeding the main dialog with an empty list means it is stored, and reported to the
        // aggregator, even when no message belongs to it.
        messageGroupByDialogsId.put(this.mainDialogId, new ArrayList<>());

        for (ConversationEvent messageEntity : messages) {
            if (TextUtils.isEmpty(messageEntity.dialogId)) {
                AppLogger.INSTANCE.errorFlow("QueryMessagesINCACommand", FlowTags.DIALOGS, ErrorCodes.ERR_000000CD, "Dialog ID of message is empty after fetching from INCA");
                // A message with no dialog id is filed under the queried dialog rather than
                // dropped.
                messageEntity.dialogId = this.dialogId;
            }

            if (!messageGroupByDialogsId.containsKey(messageEntity.dialogId)) {
                messageGroupByDialogsId.put(messageEntity.dialogId, new ArrayList<>());
            }

            messageGroupByDialogsId.get(messageEntity.dialogId).add(messageEntity);
        }

        final QueryMessagesRequest self = this;
        ResultAggregator<Boolean> aggregator = new ResultAggregator<>((statusList) -> {
            self.onDialogsStored(statusList);
        });

        for (Map.Entry<String, ArrayList<ConversationEvent>> entry : messageGroupByDialogsId.entrySet()) {
            // One handle per dialog group, so each storeMessages outcome reports to its own
            // handle, with true on success and false on error.
            ResultAggregator.Handle<Boolean> handle = aggregator.createHandle();
            if (entry.getValue().isEmpty()) {
                AppLogger.INSTANCE.errorFlow("QueryMessagesINCACommand", FlowTags.DIALOGS, ErrorCodes.ERR_000000CE, "Received empty messages list.");
            }

            this.controller.dialogsController.storeMessages(entry.getKey(), entry.getValue(), true, this.shouldNotifyUI, new ResultCallback<DialogEntity, Exception>() {
                @Override
                public void onSuccess(DialogEntity data) {
                    handle.report(true);
                }

                @Override
                public void onError(Exception error) {
                    handle.report(false);
                }
            });
        }
    }

    /**
     * Null statuses are skipped and the rest are ANDed together. For example, [true, null]
     * succeeds, [true, false] fails, and an empty list succeeds.
     */
    private void onDialogsStored(ArrayList<Boolean> success) {
        boolean isSuccess = true;

        for (Boolean status : success) {
            if (status != null) {
                isSuccess &= status;
            }
        }

        if (isSuccess) {
            this.notifySuccess();
        } else {
            this.notifyFailure();
        }

    }

    private void markRequestStarted() {
        if (!TextUtils.isEmpty(this.dialogId)) {
            this.controller.conversationController.markRequestStarted(this.dialogId);
        }
    }

    private void markRequestFinished() {
        if (!TextUtils.isEmpty(this.dialogId)) {
            this.controller.conversationController.markRequestFinished(this.dialogId);
        }
    }

    /**
     * Every failure path ends here, from an empty reply to a failed store. The callback gets
     * RequestType.QUERY_MESSAGES and a fixed exception, not the underlying error.
     */
    private void notifyFailure() {
        this.markRequestFinished();
        if (this.callback != null) {
            this.callback.onError(RequestType.QUERY_MESSAGES, new Exception("unexpected QueryMessages"));
        }

    }

    private void notifySuccess() {
        this.markRequestFinished();
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }
}
