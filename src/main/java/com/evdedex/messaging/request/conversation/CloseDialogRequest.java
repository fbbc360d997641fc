/*
 * Asks the server to close one dialog of a conversation by sending a DialogChange field update
 * with a CLOSE status. It then reports the reply code. A code from 200 to 299 goes to the optional
 * callback's onSuccess. Any other code is logged as an error and goes to onError. The callback is
 * told only if it was set through setCallback before the reply is handled; without it, the log
 * alone records the outcome.
 */
package com.evdedex.messaging.request.conversation;

import com.evdedex.api.response.types.LegacyConversationStatus;
import com.evdedex.requests.EmptyRequest;
import com.evdedex.requests.NamedRequest;
import com.evdedex.requests.UpdateConversationFieldRequest;
import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.socket.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for closing a dialog.
 */
public class CloseDialogRequest extends NamedRequest<EmptyRequest.StringResponse, CloseDialogRequest> {
    private final String conversationId;
    private final String accountId;
    private final String dialogId;
    /**
     * Optional. It stays null until setCallback is called, and both reply branches check for null
     * before using it.
     */
    private ResultCallback<Integer, Exception> callback;

    public CloseDialogRequest(String requestId, String accountId, String conversationId, String dialogId) {
        super(requestId);
        this.conversationId = conversationId;
        this.accountId = accountId;
        this.dialogId = dialogId;
    }

    @Override
    protected String getName() {
        return "CloseDialogRequest";
    }

    @Override
    protected String buildBody() {
        // This update carries the account id and the dialog id as well as the conversation id,
        // followed by the CLOSE status.
        return new UpdateConversationFieldRequest(accountId, conversationId, "DialogChange", dialogId, LegacyConversationStatus.CLOSE).serialize(getRequestId());
    }

    public void setCallback(ResultCallback<Integer, Exception> callback) {
        this.callback = callback;
    }

    @Override
    protected ResponseHandler<EmptyRequest.StringResponse, CloseDialogRequest> createResponseHandler() {
        return new ResponseHandler<EmptyRequest.StringResponse, CloseDialogRequest>() {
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
                return null;
            }

            protected EmptyRequest.StringResponse parseResponse(JSONObject raw) throws JSONException {
                return new EmptyRequest.StringResponse(raw);
            }

            protected boolean handleStringResponse(EmptyRequest.StringResponse msg) {
                // http code should be at: 200 <= X < 300
                boolean succeed = msg.code >= 200 && msg.code < 300;

                // Success means 200 through 299. For example, 204 succeeds, while 199 and 300 both
                // take the error branch.
                if (succeed) {
                    AppLogger.instance.debug(getName(), "Succeeded, close dialog response code: " + msg.code);
                    if (callback != null)
                        callback.onSuccess(msg.code);
                } else {
                    AppLogger.instance.error(getName(), ErrorCodes.ERR_000000C2, "Error, close dialog response code: " + msg.code);
                    if (callback != null) {
                        // The code becomes the exception message. For example, a 404 reply yields
                        // an Exception whose message is "404", so callers read the failure code
                        // from getMessage.
                        Exception exception = new Exception(String.valueOf(msg.code));
                        callback.onError(exception);
                    }
                }

                // Returns true on both branches, so a failed close still counts as a handled
                // reply.
                return true;
            }
        };
    }
}
