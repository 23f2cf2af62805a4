/*
 * Tests the home screen with a fresh test server per test, building it through Robolectric's
 * controller and waiting for AppUtils.getAppRated() and a filled history pager. open idles past
 * the click guard, taps a view and returns the class name of the activity it started, or null if
 * none started within a second. The tests cover navigation from each card, reloading history after
 * Ask returns RESULT_OK, the daily free-request counter, ADVANCE access to chat, when Premium
 * opens by itself, the offline dialog on Ask, and ending the screen from the server-state dialog.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import android.app.Activity
import android.app.Dialog
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import api.ApiClient
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.pelrebex.botbuddy.ai.chat.bot.database.AppDatabase
import history.ChatHistoryItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StandInServer
import utils.AppUtils
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private lateinit var server: StandInServer
    /**
     * A getter for the application context, used for preferences, system services and
     * started-activity checks.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before fun setUp() { server = TestSupport.startServer() }
    @After fun tearDown() { server.stop() }

    /** Home as the launch leaves it, once its own registration is in. */
    private fun launch(): HomeActivity {
        // Not TestSupport.launch: in a shown window Robolectric never ends the scroll bar fade,
        // and its frames would keep the looper busy for ever.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Before any real history exists, the pager holds one sample item, so waiting for it and
        // for getAppRated() means the launch has settled.
        assertTrue(TestSupport.waitFor(20_000) { AppUtils.getAppRated() && home.historyAdapter.itemCount > 0 })
        return home
    }

    /** Taps [view] past the double-tap guard and returns the class name of the screen it started. */
    private fun open(view: View): String? {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        view.performClick()
        // peek leaves the intent queued for the read below; if nothing started within 1000 ms,
        // that read returns null.
        TestSupport.waitFor(1000) { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity?.component?.className
    }

    /**
     * Null means the counter card cvAction4 is hidden, whatever text it holds.
     */
    private fun counterText(home: HomeActivity): String? =
        home.binding.tvRequestCounter.text.toString().takeIf { home.binding.cvAction4.visibility == View.VISIBLE }

    @Test fun homeShowsHistoryCounterAndOpensScreens() {
        val home = launch()
        val b = home.binding
        // single() fails unless exactly one item is listed: a sample_questions entry paired with
        // its predefined answer.
        val sample = home.historyAdapter.currentList.single()
        assertTrue(sample.question in home.resources.getStringArray(R.array.sample_questions))
        assertEquals(AppUtils.getPredefinedAnswer(home, sample.question), sample.answer)
        // llAd stays hidden while only the sample is listed and is shown once real history exists,
        // as checked below.
        assertEquals(View.GONE, b.llAd.visibility)
        assertNull(counterText(home))

        assertEquals(SettingActivity::class.java.name, open(b.ivIcon2))
        assertEquals(PremiumActivity::class.java.name, open(b.ivIcon1))
        assertEquals(ContextMenuInstructionActivity::class.java.name, open(b.cvAction2))
        assertEquals(PremiumActivity::class.java.name, open(b.cvAction3)) // Chat needs ADVANCE
        assertEquals(AskActivity::class.java.name, open(b.cvAction1))

        // Ask saved two answers and returns OK: the pager shows them, newest first.
        val dao = AppDatabase.getInstance(home).askChatDao()
        Thread {
            dao.insert(ChatHistoryItem("Q1", "A1", 1L))
            dao.insert(ChatHistoryItem("Q2", "A2", 2L))
        }.apply { start(); join() }
        // Delivers RESULT_OK as if AskActivity had returned, which makes Home reload its history
        // from the dao.
        shadowOf(home).receiveResult(Intent(home, AskActivity::class.java), Activity.RESULT_OK, null)
        assertTrue(TestSupport.waitFor { home.historyAdapter.itemCount == 2 })
        // Ordered by the time argument, 2 before 1.
        assertEquals(listOf("Q2", "Q1"), home.historyAdapter.currentList.map { it.question })
        assertEquals(View.VISIBLE, b.llAd.visibility)
        assertEquals(HistoryActivity::class.java.name, open(b.llAd))
    }

    @Test fun counterShowsTheSmallerRemainderThenTheEnd() {
        // The server allows 5 more today, while the local counter has 3 of 10 used, leaving 7; the
        // counter shows the smaller number, 5.
        server.setRemainingRequests(AppUtils.getAndroidId(app), 5) // of 10
        // Dating the count today makes it count toward today's limit.
        AppUtils.saveCounterDate(app, AppUtils.getCurrentDate())
        AppUtils.saveCounter(app, 3)
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        assertTrue(TestSupport.waitFor(20_000) { AppUtils.getAppRated() })
        assertEquals(home.getString(R.string.textRemainingFreeRequestCnt, "5"), counterText(home))

        // 8 used leaves 2, below the server's 5, so 2 shows once a pause and resume read the
        // counter again.
        AppUtils.saveCounter(home, 8)
        controller.pause().resume()
        assertEquals(home.getString(R.string.textRemainingFreeRequestCnt, "2"), counterText(home))

        // 10 used leaves none, so the counter shows the over text and its card opens Premium.
        AppUtils.saveCounter(home, 10)
        controller.pause().resume()
        assertEquals(home.getString(R.string.textFreeRequestOfTodayIsOver), counterText(home))
        assertEquals(PremiumActivity::class.java.name, open(home.binding.cvAction4))
    }

    /**
     * An owned advanced_membership purchase hides the counter and lets the chat card open
     * ChatActivity rather than Premium.
     */
    @Test fun advancePlanHidesCounterAndOpensChat() {
        BillingClient.setTestPurchases(listOf(Purchase(
            """{"productIds":["advanced_membership"],"purchaseState":1,"purchaseToken":"adv-1"}""", "")))
        val home = launch()
        assertNull(counterText(home))
        assertEquals(ChatActivity::class.java.name, open(home.binding.cvAction3))
    }

    @Test fun premiumOpensByItselfOnlyAfterTheFirstDayOfUse() {
        server.setRemainingRequests(AppUtils.getAndroidId(app), 0)
        val first = launch()
        assertEquals(first.getString(R.string.textFreeRequestOfTodayIsOver), counterText(first))
        // None left, but no day of use is over yet: Home does not push a new user to Premium.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // A second Home on the first day with nothing left still starts nothing.
        assertNull(shadowOf(first).nextStartedActivity)

        // Requests were used on an earlier day (AppUtils.isPremiumPromptEnabled): now it does.
        AppUtils.saveCounterDate(app, "2000-01-01")
        AppUtils.saveCounter(app, 1)
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val next = shadowOf(first).nextStartedActivity
        assertEquals(PremiumActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("isFromHome", false))
        assertFalse(AppUtils.getCanSpeak(app))
    }

    @Test fun offlineAskShowsNoInternetDialogInsteadOfRegistering() {
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        cm.setActiveNetworkInfo(null)
        ApiClient.baseUrl = "http://127.0.0.1:1/" // offline, the launch's registration fails
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Offline and unregistered, the pager still fills with the sample item.
        assertTrue(TestSupport.waitFor(20_000) { home.historyAdapter.itemCount > 0 })
        // Pointing the client back at the test server lets the later online Ask register there.
        ApiClient.baseUrl = server.baseUrl()

        fun askDialog(): Dialog {
            // Offline, Ask starts no screen and leaves showProgress false; only the dialog asking
            // for a connection appears.
            assertNull(open(home.binding.cvAction1))
            assertFalse(home.historyCache.showProgress.get())
            return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
        }
        // Each dialog label sits inside its clickable card, so the click goes to the label's
        // parent.
        fun card(dialog: Dialog, label: Int) = dialog.findViewById<TextView>(label).parent as View

        val dialog = askDialog()
        assertEquals(home.getString(R.string.msg_connect_to_internet), dialog.findViewById<TextView>(R.id.tvMsg).text)
        assertEquals(home.getString(R.string.textClose), dialog.findViewById<TextView>(R.id.tvNegative).text)
        assertEquals(home.getString(R.string.textRetry), dialog.findViewById<TextView>(R.id.tvPositive).text)
        open(card(dialog, R.id.tvNegative))
        assertFalse(dialog.isShowing)

        val again = askDialog()
        open(card(again, R.id.tvPositive)) // still offline: Retry keeps it
        assertTrue(again.isShowing)
        cm.setActiveNetworkInfo(network)
        open(card(again, R.id.tvPositive))
        assertFalse(again.isShowing)
        // Neither offline attempt reached registerDevice, even after Retry with the network back.
        assertTrue(server.calls("registerDevice").isEmpty())

        // Online, Ask registers first and then opens the Ask screen.
        home.binding.cvAction1.performClick()
        // Waits up to 20 s because registration is a round trip to the server before AskActivity
        // starts.
        assertTrue(TestSupport.waitFor(20_000) { shadowOf(home).peekNextStartedActivity() != null })
        assertEquals(1, server.calls("registerDevice").size)
        assertEquals(AskActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test fun serverStateDialogCloseEndsTheScreen() {
        // With setServerState(1), Home shows an AlertDialog with msgServerState whose positive
        // button finishes the activity.
        server.setServerState(1)
        val home = launch()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(home.getString(R.string.msgServerState), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the click posted before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.isFinishing)
    }
}
