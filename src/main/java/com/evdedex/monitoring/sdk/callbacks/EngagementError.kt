/*
 * Error kinds passed to the engagement and CSDS listeners' onError.
 */
package com.evdedex.monitoring.sdk.callbacks

enum class EngagementError {
    NOT_INITIALIZED, NO_NETWORK, REQUEST_ERROR, CSDS_ERROR
}
