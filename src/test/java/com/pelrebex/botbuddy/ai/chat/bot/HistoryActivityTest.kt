/*
 * Tests the history list screen against the app's Room database, filling it off the main thread
 * before each launch. open inserts the items and waits until the RecyclerView has laid out one row
 * per item; tap clicks and then advances the main looper past the click guard, and answer presses
 * a button on the latest AlertDialog. The tests cover newest-first order, opening an item in
 * AskActivity, deleting one item or all behind a confirmation, and that cancelling both
 * confirmations changes nothing and leaves RESULT_CANCELED.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.pelrebex.botbuddy.ai.chat.bot.database.AppDatabase
import history.ChatHistoryItem
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {
    /**
     * A getter, so each use fetches the dao through AppDatabase.getInstance instead of holding
     * one.
     */
    private val dao get() = AppDatabase.getInstance(ApplicationProvider.getApplicationContext()).askChatDao()

    /** Room refuses queries on the main thread, where the test runs. */
    private fun <T> io(work: () -> T): T {
        var result: T? = null
        // join blocks until work has run, so result is written before it is read.
        Thread { result = work() }.apply { start(); join() }
        @Suppress("UNCHECKED_CAST") return result as T
    }

    /**
     * Collects TextView texts depth-first in child order, so a row's texts come out in layout
     * order; views that are neither add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun open(vararg items: ChatHistoryItem): HistoryActivity {
        io { items.forEach { dao.insert(it) } }
        val activity = TestSupport.launch(HistoryActivity::class.java).get()
        // childCount counts laid-out rows, so this also waits for the list to render.
        assertTrue(TestSupport.waitFor(20000) { activity.binding.rcHistory.childCount == items.size })
        return activity
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, and the cast
     * then fails.
     */
    private fun row(activity: HistoryActivity, i: Int) =
        (activity.binding.rcHistory.findViewHolderForAdapterPosition(i) as history.HistoryAdapter.HistoryViewHolder).binding

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A tap, then time past the app's 500 ms double-click guard. */
    private fun tap(view: View) {
        view.performClick()
        idle(600)
    }

    private fun answer(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    }

    /**
     * The items are inserted oldest first and must be listed newest first, by their third
     * argument.
     */
    @Test fun listsNewestFirstOpensDeletesOneThenAll() {
        val activity = open(ChatHistoryItem("Old question", "Old answer", 1_699_000_000_000L),
            ChatHistoryItem("New question", "New answer", 1_700_000_000_000L))
        val list = activity.binding.rcHistory
        val first = row(activity, 0)
        val texts = texts(first.root)
        // The first text is the formatted date; the rest are the question and then the answer.
        assertTrue(texts[0], texts[0].contains("Nov 2023"))
        assertEquals(listOf("New question", "New answer"), texts.drop(1))
        // Each row must stay compact: less than half the list's height.
        assertTrue(first.root.height < list.height / 2)
        assertEquals(View.VISIBLE, activity.binding.ivClear.visibility)
        assertEquals(View.GONE, activity.binding.tvNotFound.visibility)

        tap(first.cvItem)
        val ask = shadowOf(activity).nextStartedActivity
        assertEquals(AskActivity::class.java.name, ask.component!!.className)
        assertEquals("New question", ask.getStringExtra("ques"))
        assertEquals("New answer", ask.getStringExtra("ans"))

        tap(first.ivDelete)
        answer(AlertDialog.BUTTON_POSITIVE)
        assertTrue(TestSupport.waitFor(20000) { list.childCount == 1 })
        assertEquals("Old question", row(activity, 0).tvTitle.text.toString())
        // Only the confirmed item is gone from the database, not just from the list.
        assertEquals(listOf("Old question"), io { dao.getAll() }.map { it.question })

        tap(activity.binding.ivClear)
        answer(AlertDialog.BUTTON_POSITIVE)
        assertTrue(TestSupport.waitFor(20000) { activity.binding.tvNotFound.visibility == View.VISIBLE })
        assertEquals(View.GONE, activity.binding.ivClear.visibility)
        assertTrue(io { dao.getAll() }.isEmpty())
        // A confirmed delete leaves RESULT_OK, while cancelItems below leaves RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test fun cancelKeepsItems() {
        val activity = open(ChatHistoryItem("Question", "Answer", 1_700_000_000_000L))
        tap(row(activity, 0).ivDelete)
        answer(AlertDialog.BUTTON_NEGATIVE)
        tap(activity.binding.ivClear)
        answer(AlertDialog.BUTTON_NEGATIVE)
        // Lets 300 ms pass, so a deletion started by either dialog would already show in the
        // counts.
        idle(300)
        assertEquals(1, activity.binding.rcHistory.childCount)
        assertEquals(1, io { dao.getAll() }.size)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
