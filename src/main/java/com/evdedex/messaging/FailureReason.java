package com.evdedex.messaging;

// reason why sending a message to the backend has failed
public enum FailureReason {

    /**
     * if the reason for the failure is bad connectivity ( no internet)
     */
    NO_NETWORK,

    /**
     * will be returned when trying to send a message and there is no active session
     */
    NOT_ACTIVE,

    /**
     * {@code POST_SURVEY_IN_PROGRESS} will be returned once trying to send a message while post survey
     */
    POST_SURVEY_IN_PROGRESS,

    /**
     * a connection step failed to get the consumer's identity (engagement or token)
     */
    IDP,

    /**
     * a connection step got no answer in time
     */
    TIMEOUT,

    /**
     * a connection step failed against its server
     */
    SERVER,
}
