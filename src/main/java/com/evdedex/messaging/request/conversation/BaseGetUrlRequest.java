/*
 * Asks the server for a file URL and reports the outcome to a FileUrlListener. Subclasses supply
 * the request body and the name, while this base class owns all of the response handling. The
 * handler built by createResponseHandler parses a GenerateUrlResponse and passes its body to
 * onFileUrl when the body has a relative path; otherwise it calls onError. A StringResponse reply
 * goes to a nested handler that reports onError, and a lost socket also ends in onError. On each
 * of these paths the listener hears back through exactly one of its two methods.
 */
package com.evdedex.messaging.request.conversation;

import android.text.TextUtils;

import com.evdedex.conversation.model.FileUrlListener;
import com.evdedex.requests.EmptyRequest;
import com.evdedex.requests.GenerateUrlRequest;
import com.evdedex.requests.NamedRequest;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.socket.ResponseHandler;
import com.evdedex.messaging.MessagingComponents;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseGetUrlRequest extends NamedRequest<GenerateUrlRequest.GenerateUrlResponse, BaseGetUrlRequest> {

    /**
     * Listener for the result. It is set once in the constructor and is read by every response
     * path below.
     */
    private FileUrlListener urlCallback;

    public BaseGetUrlRequest(MessagingComponents messaging, String accountKey, FileUrlListener urlCallback) {
        // The NamedRequest constructor receives the value that messaging.accounts.getAccountKey
        // returns for accountKey, not accountKey itself.
        super(messaging.accounts.getAccountKey(accountKey));
        this.urlCallback = urlCallback;
    }

    @Override
    protected String getName() {
        return "BaseGetUrlRequest";
    }


    @Override
    protected ResponseHandler<GenerateUrlRequest.GenerateUrlResponse, BaseGetUrlRequest> createResponseHandler() {
        return new ResponseHandler<GenerateUrlRequest.GenerateUrlResponse, BaseGetUrlRequest>() {

            @Override
            protected boolean handleResponse(GenerateUrlRequest.GenerateUrlResponse response) {
                return handleUrlResponse(response);
            }

            @Override
            protected GenerateUrlRequest.GenerateUrlResponse parse(JSONObject raw) throws JSONException {
                return parseResponse(raw);
            }

            @Override public String getType() {
                return ".ams.ms.BaseGenerateURL$Response";
            }

            protected GenerateUrlRequest.GenerateUrlResponse parseResponse(JSONObject raw) throws JSONException {
                return new GenerateUrlRequest.GenerateUrlResponse(raw);
            }

            // Picks the handler for an incoming message type. If handlerFor returns a specific
            // handler, that one is used; otherwise this handler is used, so an unknown type falls
            // back to URL-response parsing.
            @Override public ResponseHandler forType(String type) {
                ResponseHandler<?, BaseGetUrlRequest> handler = handlerFor(type);
                if (handler != null)
                    return handler;
                return this;
            }

            @Override
            protected ResponseHandler handlerFor(String type) {
                // A StringResponse reply is treated as a failure whatever its code, because its
                // handler only calls onError with the code and the body.
                if (TextUtils.equals(type, "StringResponse")) {
                    return new ResponseHandler<EmptyRequest.StringResponse, BaseGetUrlRequest>() {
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
                            AppLogger.instance.debug("BaseGetUrlRequest", "Received String response (" + msg.code + ").");
                            urlCallback.onError("response code: " + msg.code + " error: " + msg.getBody());
                            return true;
                        }
                    };
                }
                return super.handlerFor(type);
            }

            protected boolean handleUrlResponse(GenerateUrlRequest.GenerateUrlResponse res) {
                // A body with no relative path counts as a failure. When a path is present, the
                // whole body goes to onFileUrl, not just the path.
                if (res.getBody().relativePath == null) {
                    urlCallback.onError("No relative path returned!!");
                } else {
                    urlCallback.onFileUrl(res.getBody());
                }
                return true;
            }

            @Override
            protected void onRequestLost() {
                // The base handling runs first. The listener is then told through onError, with a
                // message that includes the request id, and the same text is logged at info level.
                super.onRequestLost();
                String msg = getRequestId() + ": Request lost (socket closed) for get url.";
                urlCallback.onError(msg);
                AppLogger.instance.info("BaseGetUrlRequest", msg);
            }
        };
    }

}
