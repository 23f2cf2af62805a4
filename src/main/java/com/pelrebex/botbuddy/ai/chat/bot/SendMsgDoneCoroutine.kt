/*
 * Its sole step is calling the activity's registerDevice with 1.
 */
package com.pelrebex.botbuddy.ai.chat.bot

suspend fun ChatActivity.sendMsgDoneCoroutine() {
    registerDevice(1)
}
