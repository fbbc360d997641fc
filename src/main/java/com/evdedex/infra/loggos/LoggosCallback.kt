package com.evdedex.infra.loggos

import org.json.JSONObject

interface LoggosCallback {

    fun onSuccess(msg: String?)

    /** msg holds the entries that were not delivered. */
    fun onError(msg: List<JSONObject>?, throwable: Throwable?)
}
