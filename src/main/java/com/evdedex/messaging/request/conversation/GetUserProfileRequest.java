/*
 * Fetches the profile of one user by the given agent id, stores it, and for an agent refreshes the
 * conversation's agent details. The handler sets the participant type on the parsed profile, wraps
 * it in a UserProfile tied to the conversation key, and saves it asynchronously. For an AGENT it
 * then loads the latest dialog of the conversation. Once that returns, it announces the agent
 * details only when the dialog is still open with the same agent. In either case it tells the
 * message store that the conversation changed.
 */
package com.evdedex.messaging.request.conversation;

import android.text.TextUtils;

import com.evdedex.api.response.model.types.UserType;
import com.evdedex.api.response.types.LegacyConversationStatus;
import com.evdedex.requests.GetUserProfileRequest.GetUserProfileResponse;
import com.evdedex.requests.NamedRequest;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.socket.ResponseHandler;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.model.DialogEntity;
import com.evdedex.messaging.model.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for fetching the user details info.
 */
public class GetUserProfileRequest extends NamedRequest<GetUserProfileResponse, GetUserProfileRequest> {

    private final MessagingComponents messaging;

    private String agentId = "";
    private final String conversationKey;
    private String conversationId = "";
    private UserType participantType;

    public GetUserProfileRequest(MessagingComponents messaging, String conversationKey, UserType type, String agentId, String conversationId) {
        // The NamedRequest constructor receives the account key that messaging.accounts returns
        // for conversationKey.
        super(messaging.accounts.getAccountKey(conversationKey));
        this.messaging = messaging;
        this.conversationKey = conversationKey;
        participantType = type;
        this.agentId = agentId;
        this.conversationId = conversationId;
    }

    @Override
    protected String getName() {
        return "GetUserProfile";
    }


    @Override
    protected String buildBody() {
        // Only the agent id goes into the body. The participant type and the conversation values
        // are used only when the reply arrives.
        return new com.evdedex.requests.GetUserProfileRequest(agentId).serialize(getRequestId());
    }

    @Override
    protected ResponseHandler<GetUserProfileResponse, GetUserProfileRequest> createResponseHandler() {
        return new ResponseHandler<GetUserProfileResponse, GetUserProfileRequest>() {
            @Override
            protected boolean handleResponse(GetUserProfileResponse response) {
                return handleProfileResponse(response);
            }

            @Override
            protected GetUserProfileResponse parse(JSONObject raw) throws JSONException {
                return parseResponse(raw);
            }

            @Override
            public String getType() {
                return "userprofile.GetUserProfileResponse";
            }

            protected GetUserProfileResponse parseResponse(JSONObject raw) throws JSONException {
                return new GetUserProfileResponse(raw);
            }

            protected boolean handleProfileResponse(GetUserProfileResponse profileResponse) {
                // The type is set on the parsed profile before it is copied into UserProfile, so
                // the stored copy carries the type.
                profileResponse.getProfile().setUserType(participantType);
                final UserProfile profile = new UserProfile(profileResponse.getProfile());
                profile.setConversationKey(conversationKey);
                messaging.userProfiles.updateUserProfileAsync(profile);

                // If we got the profile of the agent we need to notify.
                if (participantType == UserType.AGENT) {
                    // The dialog lookup runs asynchronously, and updateAgentDetails runs when its
                    // result arrives. The profile save started just above may not have finished by
                    // then.
                    messaging.dialogStore.getLatestDialogOfConversation(conversationId).onResult(dialog -> {
                        updateAgentDetails(profile, dialog);
                    }).execute();
                }
                return true;
            }

            // The details are announced only when the dialog is non-null, still belongs to this
            // agent id, and is OPEN. A missing dialog, a dialog now held by another agent, or a
            // closed dialog skips the announcement.
            private void updateAgentDetails(UserProfile profile, DialogEntity dialog) {
                // need to check that this is still the active dialog.
                if (dialog != null && TextUtils.equals(dialog.getAgentId(), agentId) && dialog.getState() == LegacyConversationStatus.OPEN) {
                    // notify listeners and update data
                    AppLogger.instance.debug("GetUserProfile", "onResult: Calling agent details callback");
                    messaging.notifyAgentDetails(profile, dialog.getConversationId());
                }
                AppLogger.instance.debug("GetUserProfile", "got user details (" + AppLogger.instance.mask(agentId) + ") related to conversation: " + conversationId);
                // Runs whether or not the dialog check passed, so the conversation is refreshed on
                // every agent reply.
                messaging.messageStore.notifyConversationChanged(conversationId);
            }
        };
    }
}
