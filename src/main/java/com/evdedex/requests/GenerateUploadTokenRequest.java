/*
 * Sends a generate-upload-token frame over the socket and reports the outcome through a callback
 * the caller sets. buildBody serializes an UploadTokenRequest with this request's id. The response
 * handler then routes replies: an upload-token reply with code 200 is parsed and its token passed
 * to onSuccess. A StringResponse with a code above 201 goes to onFailure, and a closed socket also
 * ends in onFailure. setCallback must be called before any reply or socket close, because every
 * one of these paths calls the callback directly.
 */
package com.evdedex.requests;

import android.text.TextUtils;

import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.socket.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateUploadTokenRequest extends NamedRequest<UploadTokenRequest.UploadTokenResponse, GenerateUploadTokenRequest> {

    private String dialogId;
    private String formId;
    private String invitationId;

    /**
     * requestType becomes the socket-level type through NamedRequest; the three ids go into the
     * nested upload token frame.
     */
    public GenerateUploadTokenRequest(String requestType, String dialogId, String formId, String invitationId) {
        super(requestType);
        this.dialogId = dialogId;
        this.formId = formId;
        this.invitationId = invitationId;
    }

    @Override
    protected String buildBody() {
        // The inner frame takes this request's own id as its id.
        UploadTokenRequest request = new UploadTokenRequest(dialogId, formId, invitationId);
        return request.serialize(getRequestId());
    }

    @Override
    protected String getLogTag() {
        return "GenerateUploadTokenRequest";
    }

    /**
     * Receives the Token object (typed as Object) on success, or a bare Exception on failure.
     */
    private ResultCallback<Object,Throwable> callback;

    public void setCallback(ResultCallback<Object,Throwable> callback) {
        this.callback = callback;
    }

    @Override
    protected ResponseHandler<UploadTokenRequest.UploadTokenResponse, GenerateUploadTokenRequest> createResponseHandler() {
        return new ResponseHandler<UploadTokenRequest.UploadTokenResponse, GenerateUploadTokenRequest>() {

            @Override
            protected boolean handle(UploadTokenRequest.UploadTokenResponse response) {
                return handleToken(response);
            }

            @Override
            protected UploadTokenRequest.UploadTokenResponse parse(JSONObject response) throws JSONException {
                return parseToken(response);
            }

            @Override
            public String getName() {
                return UploadTokenRequest.UploadTokenResponse.typeName;
            }

            @Override
            public ResponseHandler forType(String name) {
                ResponseHandler handler = createHandler(name);
                if (handler != null) {
                    return handler;
                }
                return this;
            }

            @Override
            protected ResponseHandler createHandler(String type) {
                // StringResponse replies get their own handler; any other type name is passed to
                // the base createHandler.
                if (TextUtils.equals(type, "StringResponse")) {
                    return new ResponseHandler<EmptyRequest.StringResponse, GenerateUploadTokenRequest>() {

                        @Override
                        protected boolean handle(final EmptyRequest.StringResponse response) {
                            return handleString(response);
                        }

                        @Override
                        protected EmptyRequest.StringResponse parse(JSONObject response) throws JSONException {
                            return parseString(response);
                        }

                        protected EmptyRequest.StringResponse parseString(JSONObject response) throws JSONException {
                            return new EmptyRequest.StringResponse(response);
                        }

                        protected boolean handleString(EmptyRequest.StringResponse response){
                            AppLogger.INSTANCE.debug(getLogTag(), "Received String response (" + response.code + ").");

                            // Codes up to 201 return false and leave the reply unhandled here. For
                            // example, code 400 fails the callback and returns true.
                            if (response.code > 201) {
                                AppLogger.INSTANCE.warning(getLogTag(), "Received bad response (" + response.code + ").");
                                callback.onFailure(new Exception());
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public String getName() {
                            return "StringResponse";
                        }
                    };
                }
                return super.createHandler(type);
            }

            protected boolean handleToken(final UploadTokenRequest.UploadTokenResponse response) {
                // The token is passed through the logger's mask before it is logged.
                AppLogger.INSTANCE.debug(getLogTag(), "Got resolve response: " + AppLogger.INSTANCE.mask(response.getToken()));
                callback.onSuccess(response.getToken());
                return true;
            }

            protected UploadTokenRequest.UploadTokenResponse parseToken(JSONObject response) throws JSONException {
                AppLogger.INSTANCE.debug(getLogTag(), "Got resolve response: " + response.optString("code"));
                // Only the code "200" (compared case-insensitively as text) yields a parsed
                // response. Any other code, including a missing one that optString reads as "",
                // returns null.
                if (response.optString("code").equalsIgnoreCase("200")) {
                    return new UploadTokenRequest.UploadTokenResponse(response);
                }
                return null;
            }

            @Override
            protected void onSocketClosed() {
                // The base cleanup runs first, and then the callback receives a failure.
                super.onSocketClosed();
                AppLogger.INSTANCE.debug(getLogTag(), "Giving up - socket closed");
                callback.onFailure(new Exception());
            }
        };
    }
}
