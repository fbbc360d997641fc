/*
 * Asks the server to open a conversation for a brand, then logs and tracks the result. On failure
 * it marks the pending conversation record and the local message passed in as errored. buildBody
 * reads the current campaign info, serializes a ConsumerRequestConversation, and keeps that
 * request's campaign id in generatedId, which later event logging reuses. A
 * RequestConversationResponse with a code from 200 to 299 counts as success and is logged either
 * way. A StringResponse with a code of 400 or above triggers failPendingMessages. A lost socket
 * triggers it only while the conversation stored under the key still has the owner id given here.
 */
package com.evdedex.messaging.request.conversation;

import android.text.TextUtils;

import com.evdedex.api.response.types.AlertMode;
import com.evdedex.requests.ConsumerRequestConversation;
import com.evdedex.requests.EmptyRequest;
import com.evdedex.requests.NamedRequest;
import com.evdedex.requests.RequestConversationRequest;
import com.evdedex.infra.CampaignInfo;
import com.evdedex.infra.InfraCore;
import com.evdedex.infra.analytics.LPAnalytics.ConsumerAction;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.eventmanager.EventType;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.socket.ResponseHandler;
import com.evdedex.infra.utils.LanguageUtils;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.model.ConversationData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for starting/getting a new conversation.
 */
public class NewConversationRequest extends NamedRequest<RequestConversationRequest.RequestConversationResponse, NewConversationRequest> {

    /**
     * Supplies the accounts, the DAO, the stores, the campaign manager and the event context used
     * in both body building and response handling.
     */
    private final MessagingComponents messaging;
    private final String brandId;
    private final String conversationKey;
    /**
     * In isOwnerMatch it is compared with the id of the conversation stored under conversationKey.
     * In failPendingMessages it is written as the conversation id.
     */
    private String ownerId;
    private String localMessageId;

    private String appId = "";
    /**
     * Null until buildBody runs. After that it holds the campaign id of the request that was
     * serialized, and logConversationEvent passes it to both the event log and analytics.
     */
    private String generatedId; //campaign id

    private AlertMode conversationType = AlertMode.NORMAL;
    private String skillId = "";

    public NewConversationRequest(MessagingComponents messaging, String conversationId, String brandId, String ownerId, String messageId) {
        super(messaging.accounts.getAccountKey(brandId));
        this.messaging = messaging;
        this.brandId = brandId;
        conversationKey = conversationId;
        this.ownerId = ownerId;
        localMessageId = messageId;
    }

    /** The skill that the conversation is asked for; none by default. */
    public void setSkillId(Long skillId) {
        // String.valueOf on a Long gives its digits, so 42 becomes "42". A null argument becomes
        // the text "null" rather than the empty default.
        this.skillId = String.valueOf(skillId);
    }

    @Override
    protected String getName() {
        return "NewConversationRequest";
    }

    @Override
    protected String buildBody() {
        // Campaign info is read each time the body is built, so the body reflects the campaign
        // state at that moment.
        CampaignInfo campaignInfo = messaging.getCampaignManager().getCampaignInfo();
        AppLogger.instance.debug("NewConversationRequest", "getData: campaignInfo = " + campaignInfo);
        ConsumerRequestConversation req = new ConsumerRequestConversation(appId, conversationType, brandId, skillId, campaignInfo);
        String msg = req.serialize(getRequestId());

        // store campaign id so that we can use it later
        generatedId = req.campaignId;

        // analytics
        ConsumerAction.instance.trackRequestConversation(messaging.accounts.getAccount(brandId).getAccountType(), LanguageUtils.getInstance().getLanguage(),
                req.outboundCampaignUsed, req.outboundSessionPresent, generatedId);

        // Tracking the request in analytics is a side effect of building the body, so each
        // buildBody call records one request.
        return msg;
    }

    @Override
    protected ResponseHandler<RequestConversationRequest.RequestConversationResponse, NewConversationRequest> createResponseHandler() {
        return new ResponseHandler<RequestConversationRequest.RequestConversationResponse, NewConversationRequest>() {
            @Override
            protected boolean handleResponse(RequestConversationRequest.RequestConversationResponse response) {
                return handleConversationResponse(response);
            }

            @Override
            protected RequestConversationRequest.RequestConversationResponse parse(JSONObject raw) throws JSONException {
                return parseResponse(raw);
            }

            @Override
            public String getType() {
                return "cm.RequestConversationResponse";
            }

            protected RequestConversationRequest.RequestConversationResponse parseResponse(JSONObject raw) throws JSONException {
                return new RequestConversationRequest.RequestConversationResponse(raw);
            }

            protected boolean handleConversationResponse(RequestConversationRequest.RequestConversationResponse conversationResponse) {
                // The conversation id is read before the code is checked, so both branches log
                // against it.
                String conversationId = conversationResponse.getConversation().conversationId;
                // For example, 201 succeeds. A code of 400 takes the error branch, which logs the
                // code and passes the conversation's string form as the error message.
                boolean succeed = (conversationResponse.code >= 200 && conversationResponse.code < 300);
                if (succeed) {
                    AppLogger.instance.debug(getName(), "Succeeded, create conversation response code: " + conversationResponse.code);
                    logConversationEvent(conversationId, true, null, null);
                } else {
                    AppLogger.instance.error(getName(), ErrorCodes.ERR_000000AB, "Error, create conversation response code: " + conversationResponse.code);
                    logConversationEvent(conversationId, false, conversationResponse.code, conversationResponse.getConversation().toString());
                }

                // Returns true on both branches. A failing code here only logs and does not call
                // failPendingMessages.
                return true;
            }

            @Override
            protected void onRequestLost() {
                super.onRequestLost();
                // Marks the conversation and message as failed only if the conversation stored
                // under conversationKey still has ownerId as its id. If that conversation is
                // missing or has a different id, nothing is changed.
                if (isOwnerMatch()) {
                    AppLogger.instance.error(getName(), ErrorCodes.ERR_000000AC, getRequestId() + ": Request lost (socket closed) for newConversationRequest, Changing all messages of this conversation to error state");
                    failPendingMessages();
                }
            }

            @Override
            public ResponseHandler forType(String type) {
                // Uses the StringResponse handler when handlerFor supplies one, and falls back to
                // this handler for any other type.
                ResponseHandler<?, NewConversationRequest> handler = handlerFor(type);
                if (handler != null)
                    return handler;
                return this;
            }

            @Override
            protected ResponseHandler handlerFor(String type) {
                if (TextUtils.equals(type, "StringResponse")) {
                    return new ResponseHandler<EmptyRequest.StringResponse, NewConversationRequest>() {
                        @Override
                        protected boolean handleResponse(EmptyRequest.StringResponse msg) {
                            return handleStringResponse(msg);
                        }

                        @Override
                        protected EmptyRequest.StringResponse parse(JSONObject raw) throws JSONException {
                            return parseResponse(raw);
                        }

                        @Override
                        public String getType() {
                            return "StringResponse";
                        }

                        protected EmptyRequest.StringResponse parseResponse(JSONObject raw) throws JSONException {
                            return new EmptyRequest.StringResponse(raw);
                        }

                        protected boolean handleStringResponse(EmptyRequest.StringResponse msg) {
                            AppLogger.instance.info(getName(), "Received String response (" + msg.code + ").");
                            // Codes of 400 and above, for example 401 or 500, fail the pending
                            // conversation and message and return true. Lower codes, for example
                            // 200, change nothing and return false.
                            if (msg.code >= 400) {
                                AppLogger.instance.error(getName(), ErrorCodes.ERR_000000AD,
                                        "Bad response (" + msg.code + ") for newConversationRequest"
                                                + ", Changing all messages of this conversation to error state" + '\n'
                                                + "String response: " + AppLogger.instance.mask(msg));
                                failPendingMessages();
                                return true;
                            }
                            return false;
                        }
                    };
                }
                return super.handlerFor(type);
            }
        };
    }

    /**
     * Builds a ConversationData that carries the request id, the owner id, the brand, and the
     * conversation key as target. It writes that record to both the DAO and the store, then sets
     * the local message to ERROR.
     */
    private void failPendingMessages() {
        ConversationData item = new ConversationData();
        item.requestId = getRequestId();
        // The owner id is stored as the conversation id, which is the same value isOwnerMatch
        // compares against.
        item.conversationId = ownerId;

        item.brandId = brandId;
        item.targetId = conversationKey;
        messaging.conversationDao.update(item, false).execute();
        messaging.conversationStore.update(item, false).execute();

        // Only the single local message id given to the constructor is changed.
        messaging.messageStore.updateState(localMessageId, ChatMessage.MessageState.ERROR);
    }

    private boolean isOwnerMatch() {
        // When no conversation is stored under the key, the first lookup returns null and the
        // result is no match.
        return messaging.conversationDao.getConversation(conversationKey) != null &&
                messaging.conversationDao.getConversation(conversationKey).getConversationId().equals(ownerId);
    }

    /**
     * Logs the new conversation success / failure event.
     */
    private void logConversationEvent(String conversationId, boolean isSucceeded, Integer httpCode, String errorMessage) {
        // Any exception from event logging or analytics is caught and logged at info level, so it
        // never propagates into the response handler that called this method.
        try {
            // A null code, as passed on success, stays null rather than becoming the text "null".
            String httpCodeStr = httpCode != null ? String.valueOf(httpCode) : null;

            InfraCore.instance.getEventManager()
                    .setConversationId(conversationId)
                    .logEvent(brandId, generatedId,
                            isSucceeded, EventType.CONVERSATION, httpCodeStr, errorMessage,
                            messaging.getEventContext());

            // analytics
            ConsumerAction.instance.trackStartNewConversation(messaging.accounts.getAccount(brandId).getAccountType(), LanguageUtils.getInstance().getLanguage(),
                    isSucceeded, conversationId, generatedId, errorMessage);

        } catch (Exception e) {
            AppLogger.instance.info(getName(), "Failed to log new conversation event: " + e);
        }
    }
}
