/*
 * Exercises the settings, bug-report, chat-help and context-menu-help screens. It taps their
 * views, then reads the intents they start, the toasts they show and the calls StandInServer
 * records. tap waits out the click guard, and started pops the recorded intent straight after the
 * tap that caused it. Screens come from open when nothing asynchronous is awaited, and from
 * TestSupport.launch when a network reply or a running GIF is.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import api.ApiClient
import com.sun.net.httpserver.HttpServer
import com.bumptech.glide.load.resource.gif.GifDrawable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import utils.AppUtils
import utils.MembershipType
import java.net.InetSocketAddress
import java.time.Duration

/** Settings, bug report, chat help and the context-menu help screen. */
@RunWith(RobolectricTestRunner::class)
class SettingScreensTest {
    private lateinit var server: StandInServer
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before fun setUp() { server = TestSupport.startServer() }
    /**
     * emptyOrFailedReportStaysOpen stops the server itself, so an exception from stopping it again
     * is ignored.
     */
    @After fun tearDown() { runCatching { server.stop() } }

    /** Taps after the double-click guard's 500 ms. */
    private fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // performClick returns true only when the view has a click listener, so a row that ignores
        // taps fails here.
        assertTrue(view.performClick())
    }

    private fun started(): Intent = shadowOf(app).nextStartedActivity

    /** Left invisible: once a shown ScrollView's scroll bars start fading (~1.7 s), idleFor never returns here. */
    private fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get()

    @Test fun settingRowsStartTheirIntents() {
        AppUtils.init(app)
        AppUtils.setAdsEnabled(true)
        val screen = open(SettingActivity::class.java)
        val b = screen.binding
        // On the free plan with ads enabled, the subscription row and its divider are hidden and
        // llAccount holds one child.
        assertEquals(View.GONE, b.llPrivacy.visibility)
        assertEquals(View.GONE, b.viewDivider.visibility)
        assertEquals(1, b.llAccount.childCount)
        assertEquals(View.VISIBLE, b.llAccount.visibility)

        tap(b.llShare)
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share intent sits inside a chooser, so it is read back from EXTRA_INTENT.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(screen.getString(R.string.msgShare)))
        tap(b.llRate)
        assertEquals(ReportBugActivity::class.java.name, started().component!!.className)
        // Each row maps to a fragment that the URI of its ACTION_VIEW intent must contain. The
        // first fragment carries the app's own package name.
        val pages = mapOf(b.llLanguage to "details?id=${screen.packageName}", b.llTheme to "privacy-policy",
            b.llAbout to "termsofuse", b.llNotifications to "store/apps/dev")
        for ((row, url) in pages) {
            tap(row)
            val view = started()
            assertEquals(Intent.ACTION_VIEW, view.action)
            // dataString is the assert message, so a failure prints the URI that was opened.
            assertTrue(view.dataString, view.dataString!!.contains(url))
        }
    }

    @Test fun paidPlanShowsSubscriptionRow() {
        AppUtils.init(app)
        AppUtils.saveCurrentPlan(app, MembershipType.ADVANCE.ordinal)
        val b = open(SettingActivity::class.java).binding
        // A saved ADVANCE plan reverses the free layout: the subscription row and divider are
        // shown and llAccount is empty.
        assertEquals(View.VISIBLE, b.llPrivacy.visibility)
        assertEquals(View.VISIBLE, b.viewDivider.visibility)
        assertEquals(0, b.llAccount.childCount)
        tap(b.llPrivacy)
        val view = started()
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The link names advanced_membership for the ADVANCE plan, along with this package.
        assertTrue(view.dataString!!.contains("subscriptions?sku=advanced_membership&package=${app.packageName}"))
    }

    @Test fun reportBugSendsMessageAndCloses() {
        val screen = TestSupport.launch(ReportBugActivity::class.java).get()
        screen.binding.etMsg.setText("  The answer never came  ")
        tap(screen.binding.ivSend)
        assertTrue(TestSupport.waitFor { screen.isFinishing })
        assertEquals(listOf("The answer never came"), server.bugReports())
        assertEquals(screen.getString(R.string.msgReportBugSuccess), ShadowToast.getTextOfLatestToast())
    }

    @Test fun emptyOrFailedReportStaysOpen() {
        val screen = TestSupport.launch(ReportBugActivity::class.java).get()
        screen.binding.etMsg.setText("   ")
        tap(screen.binding.ivSend)
        assertEquals(screen.getString(R.string.textProvideMessage), ShadowToast.getTextOfLatestToast())
        assertTrue(server.calls("reportBug").isEmpty())

        // With the server gone the request fails. The screen must stay open, with its progress
        // indicator cleared again.
        server.stop()
        screen.binding.etMsg.setText("Crash on start")
        tap(screen.binding.ivSend)
        val error = screen.getString(R.string.msg_something_wrong_try_again)
        assertTrue(TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == error })
        assertFalse(screen.isFinishing)
        assertFalse(screen.loading.showProgress.get())

        // A backend that refuses with status 0 and no message text: the same error toast.
        val bare = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A length of 0 in sendResponseHeaders selects a chunked body, so the JSON is written
        // without giving its size first.
        bare.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { o -> o.write("{\"status\":0}".toByteArray()) } }
        bare.start()
        ApiClient.baseUrl = "http://127.0.0.1:${bare.address.port}/"
        // The expected toast is still the latest one from the previous failure, so without the
        // reset the wait would pass at once.
        ShadowToast.reset()
        tap(screen.binding.ivSend)
        assertTrue(TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == error })
        bare.stop(0)
        assertFalse(screen.isFinishing)
    }

    @Test fun chatHelpReturnsTypedSuggestedOrSpokenText() {
        val screen = open(ChatHelpActivity::class.java)
        val b = screen.binding
        // attachEnabled follows the field: it is false while the field is empty and true once text
        // is set.
        assertFalse(screen.inputState.attachEnabled.get())
        b.etSearch.setText("Hi")
        assertTrue(screen.inputState.attachEnabled.get())
        // Runs queued main-looper work, such as a rebind that ViewDataBinding posts, before
        // ivClose's visibility is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, b.ivClose.visibility)

        val suggestion = screen.getString(R.string.textSuggestion3)
        val found = ArrayList<View>()
        // findViewsWithText matches views whose text contains the suggestion, ignoring case.
        // single() demands exactly one match.
        b.root.findViewsWithText(found, suggestion, View.FIND_VIEWS_WITH_TEXT)
        tap(found.single())
        assertEquals(suggestion, b.etSearch.text.toString())

        tap(b.ivSearchIcon)
        val speech = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.action)
        shadowOf(screen).receiveResult(speech, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("spoken words")))
        assertEquals("spoken words", b.etSearch.text.toString())

        tap(b.ivClose)
        assertTrue(screen.isFinishing)
        // Closing returns the current field text under "msg" with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("spoken words", shadowOf(screen).resultIntent.getStringExtra("msg"))
    }

    @Test fun contextMenuHelpPlaysGifAndCloses() {
        val screen = TestSupport.launch(ContextMenuInstructionActivity::class.java).get()
        val gif = screen.binding.ivContextMenuGif
        // The GIF runs only once Glide has loaded it into a visible window, which
        // TestSupport.launch arranges.
        assertTrue(TestSupport.waitFor { (gif.drawable as? GifDrawable)?.isRunning == true })
        assertTrue((gif.drawable as GifDrawable).frameCount > 1)
        tap(screen.binding.ivContextMenu)
        assertTrue(screen.isFinishing)
    }
}
