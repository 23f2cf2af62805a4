package com.pelrebex.botbuddy.ai.chat.bot

/**
 * Its single step is clearing the chat DAO through db.
 */
suspend fun ChatActivity.registerDeviceResponseCoroutine() {
    db.chatDao().clear()
}
