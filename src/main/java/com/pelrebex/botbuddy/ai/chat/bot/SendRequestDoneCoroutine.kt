/*
 * Runs after a send: it re-enables ivSettings, speaks a non-empty response when speech is allowed
 * and tts exists, and hides loading. On paid plans retryCount goes 0→1→2, and on the third call it
 * resets to 0 and calls queryActiveSubscriptions. The free plan always resets the count.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import android.speech.tts.TextToSpeech
import kotlin.jvm.internal.Ref
import utils.AppUtils
import utils.MembershipType

suspend fun ChatActivity.sendRequestDoneCoroutine(
    response: Ref.ObjectRef<String>,
) {
    binding.ivSettings.isEnabled = true
    if (AppUtils.getCanSpeak(currentActivity()) && response.element.isNotEmpty() && tts != null) {
        tts?.speak(
            response.element,
            TextToSpeech.QUEUE_FLUSH,  //Drop all pending entries in the playback queue.
            null,
            currentActivity().hashCode().toString())
    }

    hideLoading()

    if (AppUtils.getCurrentPlan(currentActivity()) != MembershipType.FREE.ordinal) {
        if (retryCount >= 2) {
            retryCount = 0
            queryActiveSubscriptions()
        } else {
            retryCount += 1
        }
    } else {
        retryCount = 0
    }
}
