/*
 * Receives the Retrofit reply to sendRequest. Both paths return silently if the activity is
 * finishing or destroyed. Otherwise they log and call handleSendRequestDone with the current
 * values in the Ref holders. Only a successful response whose body is non-null and has status 1
 * saves the device and reloads settings.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import kotlin.jvm.internal.Ref
import app.data.RegisterDeviceResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import utils.AppUtils

class SendRequestCallback(
    private val activity: ChatActivity,
    private val messageText: Ref.ObjectRef<String>,
    private val requestTime: Ref.LongRef
) : Callback<RegisterDeviceResponse?> {

    override fun onFailure(call: Call<RegisterDeviceResponse?>, t: Throwable) {
        if (activity.currentActivity().isFinishing || activity.currentActivity().isDestroyed)
            return

        AppUtils.logWithClassName(activity.currentActivity(), "sendRequest Fail = ${t.message}")

        activity.handleSendRequestDone(messageText.element, requestTime.element)
    }

    override fun onResponse(
        call: Call<RegisterDeviceResponse?>,
        response: Response<RegisterDeviceResponse?>
    ) {
        if (activity.currentActivity().isFinishing || activity.currentActivity().isDestroyed)
            return

        // An HTTP error or a status other than 1 skips the save but still reaches
        // handleSendRequestDone below.
        if (response.isSuccessful && response.body() != null) {

            AppUtils.logWithClassName(activity.currentActivity(), "sendRequest response = ${response.body()!!}")

            if (response.body()!!.status == 1) {
                response.body()?.let {
                    AppUtils.saveRegisteredDevice(activity.currentActivity(), it)
                    activity.loadSettings()
                }
            }
        }
        activity.handleSendRequestDone(messageText.element, requestTime.element)
    }
}
