/*
 * Suspends in observeChatMessages, the only step this extension function runs.
 */
package com.pelrebex.botbuddy.ai.chat.bot

suspend fun ChatActivity.onCreateCoroutine() {
    observeChatMessages()
}
