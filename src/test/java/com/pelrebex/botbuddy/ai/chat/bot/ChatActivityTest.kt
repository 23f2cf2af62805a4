/*
 * Drives the chat screen under Robolectric against a local test server that is started fresh
 * before each test and stopped after it, so server state never carries between tests.
 * launchAdvance runs the screen once until AppUtils.getAppRated() turns true, then presets an
 * owned advanced_membership purchase and opens it again until the saved plan is ADVANCE. ask types
 * a question, taps send and waits until one more answer row appears. The tests check the history
 * sent with the second model call, the usage reports, the redirect to Premium without a plan, that
 * the chat stays open when registration fails, and the offline dialog whose Retry sends.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import model.Chat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StandInServer
import utils.AppUtils
import utils.MembershipType
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {
    private lateinit var server: StandInServer
    /**
     * Upper bound in ms for each TestSupport.waitFor that depends on a server round trip; waits on
     * local UI state use the default instead.
     */
    private val WAIT = 20_000L // the network calls are slow on a busy machine

    @Before fun setUp() { server = TestSupport.startServer() }
    /**
     * stop runs inside runCatching because ownedPlanBeforeRegistrationKeepsChatOpen has already
     * stopped the server.
     */
    @After fun tearDown() { runCatching { server.stop() } }

    /**
     * Every assertion on the conversation goes through the adapter's currentList, the Chat rows in
     * display order.
     */
    private fun rows(chat: ChatActivity): List<Chat> = (chat.binding.rcChat.adapter as adapter.ChatAdapter).currentList

    /** The device registered as the splash leaves it, then the chat opened by a user who owns ADVANCE. */
    private fun launchAdvance(): ChatActivity {
        // The first launch is destroyed once getAppRated() holds, so the second launch starts with
        // that state already saved.
        TestSupport.launch(ChatActivity::class.java).also { TestSupport.waitFor(WAIT) { AppUtils.getAppRated() } }.destroy()
        // purchaseState 1 is the billing library's PURCHASED state, and the product id is the one
        // the plan check below expects to become ADVANCE.
        BillingClient.setTestPurchases(listOf(Purchase(
            """{"productIds":["advanced_membership"],"purchaseState":1,"purchaseToken":"adv-1"}""", "")))
        val chat = TestSupport.launch(ChatActivity::class.java).get()
        // getCurrentPlan returns a MembershipType ordinal, so it is compared with ADVANCE.ordinal.
        assertTrue(TestSupport.waitFor(WAIT) { AppUtils.getCurrentPlan(chat) == MembershipType.ADVANCE.ordinal })
        return chat
    }

    /** Types [text], taps send and waits for its answer row. */
    private fun ask(chat: ChatActivity, text: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // past the double-tap guard
        // Counting answers before sending makes the wait end on the new answer, not on one from an
        // earlier turn.
        val answers = rows(chat).count { it.type == Chat.TYPE_ANSWER }
        chat.binding.etInput.setText(text)
        // ivSettings acts as the send control here; typing shows it in place of ivMic.
        chat.binding.ivSettings.performClick()
        assertTrue(TestSupport.waitFor(WAIT) { rows(chat).count { it.type == Chat.TYPE_ANSWER } > answers })
    }

    /**
     * Two questions in one conversation: checks the row layout, that the second model request
     * carries the first exchange, and that each usage report adds to the device's token count on
     * the server.
     */
    @Test fun twoTurnChatCarriesContextAndReportsUsage() {
        val chat = launchAdvance()
        // A returning user's greeting is msgHeyBuddySecondTime filled with the time-of-day
        // greeting, and it must be the only row before anything is asked.
        val greeting = chat.getString(R.string.msgHeyBuddySecondTime, AppUtils.getGreeting(chat))
        TestSupport.waitFor { rows(chat).isNotEmpty() }
        assertEquals(listOf(greeting), rows(chat).map { it.message })

        chat.binding.etInput.setText("What is the capital of France")
        // Entering text swaps the mic for the send control while the input field stays shown.
        TestSupport.waitFor { chat.binding.ivSettings.visibility == View.VISIBLE }
        assertEquals(View.GONE, chat.binding.ivMic.visibility)
        assertTrue(chat.binding.etInput.isShown)

        ask(chat, "What is the capital of France")
        val firstAnswer = rows(chat).last().message!!
        assertTrue(TestSupport.waitFor { shadowOf(chat.tts).lastSpokenText == firstAnswer }) // speech is on by default
        ask(chat, "And of Spain")

        val list = rows(chat)
        // The first row is the greeting checked above, and each turn adds a question row then an
        // answer row, so each answer's questionId points at the row just before it.
        assertEquals(listOf(2, 0, 1, 0, 1), list.map { it.type })
        assertEquals(list[1].id, list[2].questionId)
        assertEquals(list[3].id, list[4].questionId)
        // The second recorded model call must hold the whole history as alternating user and
        // assistant turns, without the greeting row.
        val second = server.openAiCalls()[1].json()!!.getAsJsonArray("messages").map {
            it.asJsonObject["role"].asString + ":" + it.asJsonObject["content"].asString }
        assertEquals(listOf("user:What is the capital of France", "assistant:$firstAnswer", "user:And of Spain"), second)

        // One sendRequest report per answered question, each with "2" in both requestedFor and
        // requestedAs.
        val reports = server.calls("sendRequest")
        assertEquals(2, reports.size)
        reports.forEach {
            assertEquals("2", it.field("requestedFor"))
            assertEquals("2", it.field("requestedAs"))
        }
        val device = server.device(AppUtils.getAndroidId(chat))
        // The server total must equal the sum of tokenUsed over both reports; the saved registered
        // device then holds the server's reply to the last report.
        assertEquals(reports.sumOf { it.field("tokenUsed").toInt() }, device.tokensUsed())
        assertTrue(device.tokensUsed() > 0)
        assertEquals("Request recorded", AppUtils.getRegisteredDevice(chat)!!.message)
    }

    /**
     * Without an owned plan, sending starts PremiumActivity instead of calling the model, and the
     * conversation keeps only its greeting.
     */
    @Test fun sendWithoutAdvanceOpensPremium() {
        val chat = TestSupport.launch(ChatActivity::class.java).get()
        assertTrue(TestSupport.waitFor(WAIT) { AppUtils.getAppRated() })
        chat.binding.etInput.setText("Hello there, how are you")
        chat.binding.ivSettings.performClick()
        // The condition never holds, so this only lets queued work run for 500 ms before the
        // started activity is read.
        TestSupport.waitFor(500) { false }
        assertEquals(PremiumActivity::class.java.name, shadowOf(chat).nextStartedActivity.component!!.className)
        assertTrue(server.openAiCalls().isEmpty())
        TestSupport.waitFor { rows(chat).isNotEmpty() }
        assertEquals(listOf(Chat.TYPE_GREETING), rows(chat).map { it.type })
    }

    /** Billing finds a subscription before the device has registered: the chat stays open. */
    @Test fun ownedPlanBeforeRegistrationKeepsChatOpen() {
        server.stop() // registration cannot succeed
        BillingClient.setTestPurchases(listOf(Purchase(
            """{"productIds":["advanced_membership"],"purchaseState":1,"purchaseToken":"adv-1"}""", "")))
        val chat = TestSupport.launch(ChatActivity::class.java).get()
        assertTrue(TestSupport.waitFor(WAIT) { AppUtils.getCurrentPlan(chat) == MembershipType.ADVANCE.ordinal })
        // Lets queued work run for 300 ms, so a finish that follows saving the plan would already
        // show in isFinishing.
        TestSupport.waitFor(300) { false }
        assertFalse(chat.isFinishing)
    }

    /**
     * No model call goes out while offline; once the network is back, Retry closes the dialog,
     * clears chat.dialog and sends the question typed earlier.
     */
    @Test fun offlineSendShowsDialogWhoseRetrySends() {
        val chat = launchAdvance()
        val manager = chat.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The real network info is kept so it can be restored before Retry.
        val network = manager.activeNetworkInfo
        val cm = shadowOf(manager)
        // A null active network is what AppUtils.isNetworkAvailable reports as offline, as the
        // next assertion checks.
        cm.setActiveNetworkInfo(null)
        assertFalse(AppUtils.isNetworkAvailable(chat))

        chat.binding.etInput.setText("What is two plus two")
        chat.binding.ivSettings.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(chat.getString(R.string.msg_connect_to_internet), dialog.findViewById<TextView>(R.id.tvMsg).text)
        TestSupport.waitFor(300) { false }
        assertTrue(server.openAiCalls().isEmpty())

        cm.setActiveNetworkInfo(network)
        (dialog.findViewById<View>(R.id.tvPositive).parent as View).performClick() // Retry card
        assertFalse(dialog.isShowing)
        assertNull(chat.dialog)
        assertTrue(TestSupport.waitFor(WAIT) { rows(chat).lastOrNull()?.type == Chat.TYPE_ANSWER })
        // The question row sits just before its answer, so index size - 2 holds the question typed
        // while offline.
        assertEquals("What is two plus two", rows(chat)[rows(chat).size - 2].message)
        assertEquals(1, server.openAiCalls().size)
    }
}
