package com.pelrebex.botbuddy.ai.chat.bot

/**
 * Calls clear on the chat DAO of the activity's database.
 */
suspend fun ChatActivity.registerDeviceFailureCoroutine() {
    db.chatDao().clear()
}
