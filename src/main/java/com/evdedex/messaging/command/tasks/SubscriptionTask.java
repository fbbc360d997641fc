/*
 * Subscribes the session's consumer to conversation changes in the OPEN and CLOSE states and saves
 * the returned subscription id on the brand manager under the session id. It needs setSessionId to
 * have run, since the consumer id is looked up by it and the request is sent on it.
 */
package com.evdedex.messaging.command.tasks;

import com.evdedex.infra.network.socket.SocketManager;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.RequestType;
import com.evdedex.requests.SubscribeExConversationsRequest;

import org.json.JSONException;
import org.json.JSONObject;

/** Subscribes to the consumer's conversations (open and closed): their changes then come as pushes. */
public class SubscriptionTask extends SessionTask {

    private final MessagingComponents session;

    public SubscriptionTask(MessagingComponents session) {
        this.session = session;
    }

    @Override
    public void execute() {
        SubscribeExConversationsRequest request = new SubscribeExConversationsRequest(session.users.getConsumerId(sessionId),
                -1, -1, new String[0], sessionId, 0, new String[]{"OPEN", "CLOSE"});
        SocketManager.getInstance().send(new SessionRequest(sessionId, request, RequestType.SUBSCRIBE, callback) {
            @Override
            protected void onReply(JSONObject reply) throws JSONException {
                // The subscription id is stored inside onReply, before SessionRequest reports
                // success, so later steps can read it.
                Object subscription = new SubscribeExConversationsRequest.SubscribeResponse(reply).getSubscription();
                session.brandManager.setSubscription(sessionId, ((SubscribeExConversationsRequest.SubscribeResponse.Subscription) subscription).subscriptionId);
            }
        });
    }
}
