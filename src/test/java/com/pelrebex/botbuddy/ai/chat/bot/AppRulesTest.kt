/*
 * Robolectric tests of rules the screens rest on: the daily counter reset, the 500 ms double-tap
 * guard, resource-backed replies, DAO row order and the upgrade of a version-1 database file. Room
 * work runs through offMain, since Room rejects blocking queries on the main thread.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.pelrebex.botbuddy.ai.chat.bot.database.AppDatabase
import history.ChatHistoryItem
import model.Chat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import utils.AppUtils
import java.time.Duration
import java.util.concurrent.Executors

/** Rules of the app's own classes that the screens rest on. */
@RunWith(RobolectricTestRunner::class)
class AppRulesTest {
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** Room refuses blocking queries on the main thread, as the app runs them off it too. */
    private fun <T> offMain(block: () -> T): T {
        val pool = Executors.newSingleThreadExecutor()
        // Uses a fresh single-thread pool per call. get() blocks until the block ends and rethrows
        // any failure wrapped in an ExecutionException, and finally shuts the pool down either
        // way.
        try { return pool.submit(block).get() } finally { pool.shutdown() }
    }

    /**
     * Seeds the stored counter and its date, then creates ProcessTextActivity with a shared
     * plain-text intent so that its start-up runs the daily check against them.
     */
    private fun openWithDate(date: String, counter: Int) {
        AppUtils.saveCounterDate(app, date)
        AppUtils.saveCounter(app, counter)
        Robolectric.buildActivity(ProcessTextActivity::class.java,
            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hi")).create()
    }

    @Test fun dailyCounterResetsOnlyOnANewDay() {
        openWithDate(AppUtils.getCurrentDate(), 3)
        assertEquals(3, AppUtils.getCounter(app))
        assertFalse(AppUtils.isPremiumPromptEnabled())

        // A past date resets the counter to 0, stamps today and turns the premium prompt on; the
        // same date above left 3 and the prompt off.
        openWithDate("2000-01-01", 3)
        assertEquals(0, AppUtils.getCounter(app))
        assertEquals(AppUtils.getCurrentDate(), AppUtils.getCounterDate(app))
        assertTrue(AppUtils.isPremiumPromptEnabled())
    }

    @Test fun doubleClickGuardDropsTapsWithin500ms() {
        AppUtils.init(app)
        val looper = shadowOf(Looper.getMainLooper())
        // The first tap passes; one 300 ms later is dropped, and one 600 ms after that passes
        // again.
        assertFalse(AppUtils.isDoubleClick())
        looper.idleFor(Duration.ofMillis(300))
        assertTrue(AppUtils.isDoubleClick())
        looper.idleFor(Duration.ofMillis(600))
        assertFalse(AppUtils.isDoubleClick())
        // setFirstClick(true) lets the next tap pass even with no time elapsed.
        AppUtils.setFirstClick(true)
        assertFalse(AppUtils.isDoubleClick())
    }

    @Test fun autoRepliesAndPredefinedAnswersComeFromResources() {
        val res = app.resources
        // Padded, upper-case and multi-space inputs below still match an entry, while "hello
        // there" does not, so a message must match as a whole.
        val hello = AppUtils.getAutoReplies(app, "  Hello! ")
        assertEquals(true, hello["isAuto"])
        assertEquals(res.getStringArray(R.array.auto_reply_answers)[1], hello["autoMsg"])
        assertEquals(false, hello["isIgnoreLastMsg"])
        assertEquals(true, AppUtils.getAutoReplies(app, "THANK   you")["isIgnoreLastMsg"])
        assertEquals(false, AppUtils.getAutoReplies(app, "hello there")["isAuto"])

        val question = res.getStringArray(R.array.sample_questions)[8]
        // The question is upper-cased and its ? is moved after a space, yet it still finds answer
        // 8; an unknown question gets an empty string.
        assertEquals(res.getStringArray(R.array.sample_answers)[8],
            AppUtils.getPredefinedAnswer(app, question.uppercase().trimEnd('?') + " ?"))
        assertEquals("", AppUtils.getPredefinedAnswer(app, "What is the capital of Mars?"))
    }

    @Test fun daoQueriesKeepTheirOrder() {
        val db = AppDatabase.getInstance(app)
        offMain {
            listOf("first", "second", "...").forEachIndexed { i, msg ->
                db.chatDao().insert(Chat(msg, if (i == 2) Chat.TYPE_LOADING else Chat.TYPE_QUESTION, i.toLong(), 0L))
            }
            db.askChatDao().insert(ChatHistoryItem("q1", "a1", 1L))
            db.askChatDao().insert(ChatHistoryItem("q2", "a2", 2L))
        }
        // Rows come back latest first: the inserts with times 0, 1 and 2 return as ..., second,
        // first, and the Ask history likewise.
        assertEquals(listOf("...", "second", "first"), offMain { db.chatDao().snapshot() }.map { it.message })
        assertEquals(listOf("q2", "q1"), offMain { db.askChatDao().getAll() }.map { it.question })

        // removeLoading drops only the TYPE_LOADING row. The LiveData list from getAll runs oldest
        // first, and it needs an observer before it computes a value, which waitFor then polls
        // for.
        offMain { db.chatDao().removeLoading() }
        val live = db.chatDao().getAll()
        live.observeForever { }
        assertTrue(TestSupport.waitFor { live.value?.size == 2 })
        assertEquals(listOf("first", "second"), live.value!!.map { it.message })
        db.close()
    }

    @Test fun versionOneDatabaseUpgradesToAskChat() {
        // Writes a bare version-1 file holding only the Chat table and one row before Room ever
        // opens it.
        val file = app.getDatabasePath("botbuddy.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE `Chat` (`msg` TEXT, `type` INTEGER, `time` INTEGER, `queId` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            old.execSQL("INSERT INTO Chat (msg, type, time, queId) VALUES ('kept', 0, 1, 0)")
            old.version = 1
        }
        // Opening through getInstance must upgrade the file: the Ask table becomes usable and the
        // old Chat row survives.
        val db = AppDatabase.getInstance(app)
        offMain { db.askChatDao().insert(ChatHistoryItem("q", "a", 5L)) }
        assertEquals(listOf("q"), offMain { db.askChatDao().getAll() }.map { it.question })
        assertEquals(listOf("kept"), offMain { db.chatDao().snapshot() }.map { it.message })
        db.close()
    }
}
