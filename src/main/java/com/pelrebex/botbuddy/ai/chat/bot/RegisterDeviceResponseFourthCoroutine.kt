package com.pelrebex.botbuddy.ai.chat.bot

/**
 * Calls clear on db.chatDao() and nothing else, suspending until it completes.
 */
suspend fun ChatActivity.registerDeviceResponseFourthCoroutine() {
    db.chatDao().clear()
}
