/*
 * Sends a chat request unless this is a retry with an empty message. In that case it calls
 * handleSendRequestDone at once with true and makes no request. Otherwise it hides the loading
 * indicator and enqueues sendRequest. SendRequestCallback reads messageText and requestTime from
 * the shared Ref holders when the reply arrives, so it sees any later changes to them.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import kotlin.jvm.internal.Ref
import api.ApiClient
import utils.AppUtils

suspend fun ChatActivity.sendMsgCoroutine(
    isRetry: Boolean,
    msg: String,
    activity: ChatActivity,
    messageText: Ref.ObjectRef<String>,
    requestTime: Ref.LongRef,
    sessionId: Ref.IntRef,
    messageSize: Ref.IntRef
) {
    // For example, isRetry=true with msg="" makes no request. isRetry=false with msg="" still
    // sends one.
    if (isRetry && msg.isEmpty()) {
        activity.handleSendRequestDone(messageText.element, requestTime.element, true)
        return
    }

    hideLoading()

    // The result arrives in SendRequestCallback. settings.aiModel must be non-null, or this throws
    // before anything is enqueued.
    ApiClient.apiService()
        .sendRequest(
            AppUtils.getAppSignature(activity.currentActivity()),
            activity.packageName,
            "sendRequest",
            AppUtils.getAndroidId(activity.currentActivity()),
            sessionId.element.toString(),
            AppUtils.getCurrentPlan(activity.currentActivity()).toString(),
            settings.aiModel!!,
            "2",
            messageSize.element.toString()
        )
        .enqueue(SendRequestCallback(activity, messageText, requestTime))
}
