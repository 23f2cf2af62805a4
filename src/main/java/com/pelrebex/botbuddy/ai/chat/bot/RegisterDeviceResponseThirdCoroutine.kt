package com.pelrebex.botbuddy.ai.chat.bot

/**
 * Only step: db.chatDao().clear() on the activity's database instance.
 */
suspend fun ChatActivity.registerDeviceResponseThirdCoroutine() {
    db.chatDao().clear()
}
