package com.evdedex.infra.loggos

import org.json.JSONObject

interface LoggosCallback {

    /**
     * msg is what the HTTP request's callback returned.
     */
    fun onSuccess(msg: String?)

    /** entries are the ones that were not delivered. */
    fun onError(entries: List<JSONObject>?, throwable: Throwable?)
}
