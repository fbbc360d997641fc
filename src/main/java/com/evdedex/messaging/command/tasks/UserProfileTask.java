/*
 * Fetches the session's consumer profile over the socket and hands it to the users store for an
 * asynchronous update. Parsing happens inside SessionRequest's onReply, so a reply that throws
 * JSONException fails the task instead of storing anything.
 */
package com.evdedex.messaging.command.tasks;

import com.evdedex.api.response.model.types.UserType;
import com.evdedex.infra.network.socket.SocketManager;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.RequestType;
import com.evdedex.messaging.model.UserProfile;
import com.evdedex.requests.GetUserProfileRequest;

import org.json.JSONException;
import org.json.JSONObject;

/** Gets the consumer's own profile and stores it with the users. */
public class UserProfileTask extends SessionTask {

    private final MessagingComponents session;

    public UserProfileTask(MessagingComponents session) {
        this.session = session;
    }

    @Override
    public void execute() {
        GetUserProfileRequest request = new GetUserProfileRequest(session.users.getConsumerId(sessionId));
        SocketManager.getInstance().send(new SessionRequest(sessionId, request, RequestType.GET_USER, callback) {
            @Override
            protected void onReply(JSONObject reply) throws JSONException {
                GetUserProfileRequest.GetUserProfileResponse response = new GetUserProfileRequest.GetUserProfileResponse(reply);
                response.getProfile().setUserType(UserType.CONSUMER);
                UserProfile profile = new UserProfile(response.getProfile());
                // Tagging the profile with the session id keys it to this brand; because the
                // update is asynchronous, the task reports success before the store finishes.
                profile.setBrandId(sessionId);
                session.users.updateUserProfileAsync(profile);
            }
        });
    }
}
