/*
 * Sends one message query for a dialog over the brand's socket, wrapped in a SessionRequest, and
 * stores the reply's messages in the session's dialogs. A failed or lost request and a failed
 * store both end in the same local broadcast and the optional callback's onError. Success
 * broadcasts with a null error and hands the parsed response to the callback. The action is per
 * dialog, so listeners register for actionPrefix plus the dialog id.
 */
package com.evdedex.messaging.command.tasks

import android.os.Bundle
import com.evdedex.infra.ResultCallback
import com.evdedex.infra.Task
import com.evdedex.infra.network.socket.SocketManager
import com.evdedex.infra.utils.LocalBroadcast
import com.evdedex.messaging.MessagingComponents
import com.evdedex.messaging.RequestType
import com.evdedex.messaging.model.DialogEntity
import com.evdedex.messaging.task.QueryCallback
import com.evdedex.requests.QueryMessagesRequest
import org.json.JSONObject

/**
 * Queries a dialog's messages newer than a sequence on the brand's socket (ms.QueryMessages)
 * and stores them; the outcome goes out as the local broadcast actionPrefix + dialog id, with
 * successExtra, and errorExtra when it failed, and to the callback if one is given.
 */
class QueryMessagesTask @JvmOverloads constructor(
    private val session: MessagingComponents,
    private val brandId: String,
    private val dialogId: String,
    private val fromSequence: Int,
    private val notifyUi: Boolean,
    private val callback: ResultCallback<QueryMessagesRequest.QueryMessagesResponse, Exception>? = null
) : Task {

    companion object {
        val actionPrefix = "QUERY_MESSAGES_"
        val successExtra = "success"
        val errorExtra = "error"
    }

    override fun execute() {
        val query = QueryMessagesRequest()
        query.dialogId = dialogId
        query.newerThanSequence = fromSequence.toLong()
        query.maxQuantity = -1
        query.olderThanSequence = -1
        // SessionRequest calls onTaskSuccess after onReply returns, so success is left empty here
        // and is reported from the store's callback instead; this object only handles a failed or
        // lost request.
        val failure = object : QueryCallback {
            override fun onTaskSuccess() {}

            override fun onTaskError(requestType: RequestType, throwable: Throwable) {
                broadcast(throwable.message ?: "failed")
                callback?.onError(Exception(throwable))
            }
        }
        SocketManager.getInstance().send(object : SessionRequest(brandId, query, RequestType.QUERY_MESSAGES, failure) {
            override fun onReply(reply: JSONObject) {
                val response = QueryMessagesRequest.QueryMessagesResponse(reply.getJSONArray("body"))
                // The broadcast and callback wait for storeMessages to report, so listeners hear
                // of the query only after storing ends, and a store error is reported like a
                // failed query.
                session.dialogs.storeMessages(dialogId, response.messages, false, notifyUi, object : ResultCallback<DialogEntity, Exception> {
                    override fun onSuccess(result: DialogEntity?) {
                        broadcast(null)
                        callback?.onSuccess(response)
                    }

                    override fun onError(error: Exception) {
                        broadcast(error.message ?: "failed")
                        callback?.onError(error)
                    }
                })
            }
        })
    }

    private fun broadcast(error: String?) {
        val extras = Bundle()
        extras.putBoolean(successExtra, error == null)
        // errorExtra is put even on success, as a null string, so readers check successExtra
        // first.
        extras.putString(errorExtra, error)
        LocalBroadcast.sendBroadcast(actionPrefix + dialogId, extras)
    }
}
