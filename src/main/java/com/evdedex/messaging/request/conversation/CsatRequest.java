/*
 * Sends a customer satisfaction rating for a conversation as a CSATRate field update and reports
 * whether the server accepted it. The constructor derives a CsatStatus from the rating and its
 * maximum. buildBody serializes the rating, the maximum and that status together. The handler then
 * passes the reply code to the optional callback.
 */
package com.evdedex.messaging.request.conversation;

import com.evdedex.api.response.types.CsatStatus;
import com.evdedex.requests.EmptyRequest;
import com.evdedex.requests.NamedRequest;
import com.evdedex.requests.UpdateConversationFieldRequest;
import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.socket.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for setting a CSAT response.
 */
public class CsatRequest extends NamedRequest<EmptyRequest.StringResponse, CsatRequest> {
    private String conversationId;
    private int rating;
    private int maxRating;
    private CsatStatus ratingState;
    /** Told whether the server accepted the rating (a code of 200 to 299); while it is null, the outcome is only logged. */
    private ResultCallback<Integer, Exception> callback;

    public CsatRequest(String requestId, String conversationId, int rating, int maxRating) {
        super(requestId);
        this.conversationId = conversationId;
        this.rating = rating;
        this.maxRating = maxRating;
        // Both values positive, for example 4 of 5, gives FILLED. Exactly -1 and -1 gives SKIPPED.
        // Any other pair gives PARTIALLY_FILLED, for example 0 and 5, 3 and -1, or -1 and 5.
        if (rating > 0 && maxRating > 0) {
            this.ratingState = CsatStatus.FILLED;
        } else if (rating == -1 && maxRating == -1) {
            this.ratingState = CsatStatus.SKIPPED;
        } else {
            this.ratingState = CsatStatus.PARTIALLY_FILLED;
        }
    }

    @Override
    protected String getName() {
        return "CsatRequest";
    }

    @Override
    protected String buildBody() {
        return new UpdateConversationFieldRequest(conversationId,
                "CSATRate",
                rating, maxRating, ratingState).serialize(getRequestId());
    }

    public void setCallback(ResultCallback<Integer, Exception> callback) {
        this.callback = callback;
    }

    @Override
    protected ResponseHandler<EmptyRequest.StringResponse, CsatRequest> createResponseHandler() {
        return new ResponseHandler<EmptyRequest.StringResponse, CsatRequest>() {
            @Override
            protected boolean handleResponse(EmptyRequest.StringResponse response) {
                return handleStringResponse(response);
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
                AppLogger.instance.debug(getName(), "Got resolve response: " + msg.getBody());
                // A code from 200 to 299 calls onSuccess with that code. Any other code calls
                // onError with an Exception whose message is the code, for example "500". Both
                // checks require a callback.
                if (callback != null && msg.code >= 200 && msg.code < 300) {
                    callback.onSuccess(msg.code);
                } else if (callback != null) {
                    callback.onError(new Exception(String.valueOf(msg.code)));
                }
                // Returns true whatever the code, so a rejected rating is still a handled reply.
                return true;
            }
        };
    }

}
