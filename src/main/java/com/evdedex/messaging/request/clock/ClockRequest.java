package com.evdedex.messaging.request.clock;

import com.evdedex.requests.GetClockRequest;
import com.evdedex.requests.NamedRequest;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.socket.ResponseHandler;
import com.evdedex.infra.utils.TimeUtils;
import com.evdedex.messaging.controller.ConnectionsController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will get the clock from the server.
 */
public class ClockRequest extends NamedRequest<GetClockRequest.GetClockResponse, ClockRequest> {
    /**
     * tag for logging
     */
    private final static String TAG = "ClockRequest";

    /**
     * The brand the clock diff is stored for.
     */
    private final String brandId;

    /**
     * The controller that receives the clock diff.
     */
    private ConnectionsController connectionsController;

    /**
     * Keeps the controller and brand id so the response handler can store the diff against
     * this brand's connection.
     */
    public ClockRequest(ConnectionsController connectionsController, String requestId, String brandId) {
        super(requestId);
        this.brandId = brandId;
        this.connectionsController = connectionsController;
    }

    @Override
    protected String buildBody() {
        return new GetClockRequest().serialize(getRequestId());
    }

    @Override
    protected ResponseHandler<GetClockRequest.GetClockResponse, ClockRequest> createResponseHandler() {
        return new ClockResponseHandler();
    }

    @Override
    protected String getName() {
        return TAG;
    }

    /**
     * The response handler for the clock request.
     */
    public class ClockResponseHandler extends ResponseHandler<GetClockRequest.GetClockResponse, ClockRequest> {
        @Override
        protected boolean handleResponse(GetClockRequest.GetClockResponse response) {
            return onClockResponse(response);
        }

        @Override
        protected GetClockRequest.GetClockResponse parse(JSONObject raw) throws JSONException {
            return parseResponse(raw);
        }

        @Override
        public String getType() {
            return GetClockRequest.GetClockResponse.typeName;
        }

        /**
         * Parses the response.
         *
         * @param raw - the json of the response.
         * @return A {@link GetClockRequest.GetClockResponse} instance, or null if parsing failed.
         */
        protected GetClockRequest.GetClockResponse parseResponse(JSONObject raw) {
            // Returns null instead of throwing when the JSON cannot be read. The failure is only
            // logged, with its error code.
            GetClockRequest.GetClockResponse response = null;
            try {
                response = new GetClockRequest.GetClockResponse(raw);
            } catch (JSONException e) {
                AppLogger.instance.errorThrowable(TAG, ErrorCodes.ERR_000000C3, "Error parsing get clock response", e);
            }
            return response;
        }

        /**
         * Handles a clock response from the server.
         *
         * @param response The clock response from the server.
         */
        protected boolean onClockResponse(GetClockRequest.GetClockResponse response) {
            // Local time minus server time, in milliseconds, so a positive value means the local
            // clock is ahead. For example, local 1,000,500 and server 1,000,000 give a diff of
            // 500.
            long clockDiff = System.currentTimeMillis() - response.clock.currentTime;

            AppLogger.instance.debug(getName(), "The clock diff is " + clockDiff);
            //Updating last update time of the brand's connection.
            connectionsController.setLastUpdateTime(brandId, clockDiff);

            // The same diff is handed to TimeUtils after the per-brand update, so both hold
            // the value from this one response.
            TimeUtils.updateClockDiff(clockDiff);

            return true;
        }
    }
}
