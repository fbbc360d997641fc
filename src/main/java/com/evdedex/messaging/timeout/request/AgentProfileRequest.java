/*
 * Fetches an agent's profile over HTTP from the account's CDN domain and passes the result on.
 * execute builds the URL from the acCdnDomain setting, sends it and marks the conversation's
 * request as started. The response callback builds a UserProfile and hands it to the profile
 * listener and the optional result callback. When a conversation id is set, it also goes to the
 * loaded dialog and the UI. Each response path marks the request finished before it reports
 * anything.
 */
package com.evdedex.messaging.timeout.request;

import android.text.TextUtils;

import com.evdedex.api.response.model.types.UserType;
import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.Task;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.http.HttpHandler;
import com.evdedex.infra.network.http.request.GetRequest;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.model.AgentDetails;
import com.evdedex.messaging.model.DialogEntity;
import com.evdedex.messaging.model.UserProfile;

public class AgentProfileRequest implements Task {
    private String mAccountId;
    private String mAgentId;
    private String mConversationId;
    private boolean mUpdateUi;
    /**
     * This is optional and is read only when a response arrives, so it must be set through
     * setCallback before then to receive the profile or the error.
     */
    private ResultCallback<UserProfile, Exception> mCallback;
    private final MessagingComponents controller;
    public AgentProfileRequest(MessagingComponents controller, String brandId, String agentId, String conversationId, boolean updateUi) {
        mAccountId = brandId;
        mAgentId = agentId;
        mConversationId = conversationId;
        mUpdateUi = updateUi;
        this.controller = controller;
    }

    @Override
    public void execute() {
        String domain = controller.accountsController.getAccountSetting(mAccountId, "acCdnDomain");
        // Without the acCdnDomain setting nothing is sent, nothing is marked started, and neither
        // the listener nor mCallback is ever called.
        if (!TextUtils.isEmpty(domain)) {
            // Get agent details
            String url = String.format("https://%s/api/account/%s/configuration/le-users/users/%s", domain, mAccountId, mAgentId);

            AppLogger.INSTANCE.debug("AgentProfileRequest", "Getting agent details url " + url);

            GetRequest request = new GetRequest(url);

            request.setTimeout(30000);

            request.setCallback(new ResultCallback<String, Exception>() {

                @Override
                public void onSuccess(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        AppLogger.INSTANCE.debug("AgentProfileRequest", "onSuccess with agent details " + result);
                        // Finished is marked first, so the conversation's pending mark clears even
                        // if building the profile from the body throws afterwards.
                        markRequestFinished();
                        AgentDetails agentDetails = new AgentDetails(result);
                        UserProfile agentProfile = new UserProfile(agentDetails.getFirstName(), agentDetails.getLastName(), UserType.AGENT);
                        agentProfile.setAvatarUrl(agentDetails.getAvatarUrl());
                        agentProfile.setBrandId(mAccountId);
                        agentProfile.setNickname(agentDetails.getNickname());
                        agentProfile.setOriginatorId(mAgentId);
                        agentProfile.setEmail(agentDetails.getEmail());
                        agentProfile.setPhoneNumber(agentDetails.getPhone());
                        // The profile listener hears about the profile whether or not a
                        // conversation id was given.
                        controller.profileListener.onAgentProfile(agentProfile);

                        if (mCallback != null) {
                            mCallback.onSuccess(agentProfile);
                        }

                        // With no conversation id there is no dialog to update, so the flow ends
                        // after the callbacks.
                        if (TextUtils.isEmpty(mConversationId)) {
                            AppLogger.INSTANCE.debug("AgentProfileRequest", "onResult: updating agent details. without conversation id.");
                            return;
                        }

                        // Update related dialog about the avatar and the name of the agent
                        controller.dialogsController.loadDialog(mConversationId)
                                .onResult(dialogEntity -> onDialogLoaded(agentProfile, dialogEntity))
                                .execute();
                    } else {
                        markRequestFinished();
                        if (mCallback != null) {
                            mCallback.onError(new Exception("Empty response"));
                        }
                    }
                }

                // Runs once the dialog for mConversationId has loaded. Agent details are pushed to
                // the dialog only when the dialog's agent id equals this request's agent, so a
                // profile for an agent no longer on the dialog is not applied. The UI refresh
                // below depends on mUpdateUi alone, even when the dialog was null or did not
                // match.
                private void onDialogLoaded(UserProfile agentProfile, DialogEntity dialog) {
                    if (dialog != null && TextUtils.equals(dialog.getAgentId(), mAgentId)) {
                        AppLogger.INSTANCE.debug("AgentProfileRequest", "onResult: Calling agent details callback");
                        controller.notifyAgentDetails(agentProfile, dialog.getConversationId());
                    }

                    AppLogger.INSTANCE.debug("AgentProfileRequest", "got agent details (" + mAgentId + ") related to dialog ID: " + mConversationId);

                    if (mUpdateUi) {
                        // Reflect the change of agent details in the UI
                        AppLogger.INSTANCE.debug("AgentProfileRequest", "Updating ui with agent details! ");
                        controller.uiController.updateAgentUi(mConversationId);
                    }
                }

                @Override
                public void onError(Exception error) {
                    AppLogger.INSTANCE.errorThrowable("AgentProfileRequest", ErrorCodes.ERR_000000C6, "JSONException", error);
                    markRequestFinished();
                    if (mCallback != null) {
                        mCallback.onError(error);
                    }
                }
            });

            HttpHandler.execute(request);
            // The started mark comes after the request is handed to HttpHandler. Each of the three
            // response paths clears it with markRequestFinished.
            markRequestStarted();
        }
    }

    private void markRequestStarted() {
        // Both marks are skipped when there is no conversation id, so started and finished calls
        // stay paired per conversation.
        if (!TextUtils.isEmpty(mConversationId)) {
            controller.dialogsController.markRequestStarted(mConversationId);
        }
    }

    private void markRequestFinished() {
        if (!TextUtils.isEmpty(mConversationId)) {
            controller.dialogsController.markRequestFinished(mConversationId);
        }
    }

    /**
     * Returns this so the callback can be chained before execute, e.g. new
     * AgentProfileRequest(...).setCallback(cb).execute().
     */
    public AgentProfileRequest setCallback(ResultCallback<UserProfile, Exception> callback) {
        this.mCallback = callback;

        return this;
    }
}
