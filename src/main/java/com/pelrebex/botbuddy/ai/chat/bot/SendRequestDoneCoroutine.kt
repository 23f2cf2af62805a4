package com.pelrebex.botbuddy.ai.chat.bot

import android.speech.tts.TextToSpeech
import kotlin.jvm.internal.Ref
import utils.AppUtils
import utils.MembershipType

suspend fun ChatActivity.sendRequestDoneCoroutine(
    response: Ref.ObjectRef<String>,
) {
    binding.btnSend.isEnabled = true
    // Speaks only when speech is enabled, the reply is non-empty and an engine exists.
    if (AppUtils.getCanSpeak(currentActivity()) && response.element.isNotEmpty() && tts != null) {
        tts?.speak(
            response.element,
            TextToSpeech.QUEUE_FLUSH,  //Drop all pending entries in the playback queue.
            null,
            currentActivity().hashCode().toString())
    }

    hideLoadingAction()

    // Paid plans re-check subscriptions on every third completed request: the counter goes 0, 1,
    // 2, then resets on the check.
    if (AppUtils.getCurrentPlan(currentActivity()) != MembershipType.FREE.ordinal) {
        if (requestRetryCount >= 2) {
            requestRetryCount = 0
            queryActiveSubscriptionsAction()
        } else {
            requestRetryCount += 1
        }
    } else {
        // On the free plan the counter stays at zero.
        requestRetryCount = 0
    }
}
