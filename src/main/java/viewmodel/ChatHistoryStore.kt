/*
 * Pairs an observable progress flag with an optional AskChatDao. chatHistory adapts the DAO's
 * LiveData to a Flow and throws NullPointerException when no DAO was given.
 */
package viewmodel

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.asFlow
import app.chat.dao.AskChatDao
import history.ChatHistoryItem
import kotlinx.coroutines.flow.Flow

/**
 * Model of the progress layout (showProgress) and, given a DAO, the source of the saved
 * Ask history.
 */
class ChatHistoryStore(private val dao: AskChatDao? = null) {
    val showProgress = ObservableBoolean()

    /** The saved history, newest first, emitted again on every change. */
    fun chatHistory(): Flow<List<ChatHistoryItem>> = dao!!.getAllLive().asFlow()
}
