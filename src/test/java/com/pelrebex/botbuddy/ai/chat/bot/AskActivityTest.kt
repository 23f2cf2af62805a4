/*
 * Robolectric tests of the Ask screen against a fresh server per test. They cover a sent
 * question's API call, saved history, speech, counter and usage report, and the daily-limit path
 * to PremiumActivity. They also cover suggested and auto-reply answers that skip the API, and a
 * send that registers the device first. Helpers launch until the API client exists, tap after the
 * double-tap guard and read history off the main thread.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import android.app.Application
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.pelrebex.botbuddy.ai.chat.bot.database.AppDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import utils.AppUtils
import utils.MembershipType
import java.time.Duration
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class AskActivityTest {
    private lateinit var server: StandInServer
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before fun setUp() { server = TestSupport.startServer() }
    @After fun tearDown() { server.stop() }

    /** Launches Ask and waits until its launch registration has set up the API client. */
    private fun launchRegistered(): AskActivity {
        val ask = TestSupport.launch(AskActivity::class.java).get()
        assertTrue(TestSupport.waitFor { ask.openAiClient != null })
        return ask
    }

    /** Types [text] and taps send (after the double-tap guard), then waits for the shown answer. */
    private fun send(ask: AskActivity, text: String): String {
        // The report count is taken first, so the wait below needs a new sendRequest, not one left
        // from an earlier send.
        val reports = server.calls("sendRequest").size
        ask.binding.editText.setText(text)
        // ivOption4 is the send icon, shown once the input holds text.
        tap(ask.binding.ivOption4)
        assertTrue(TestSupport.waitFor { server.calls("sendRequest").size > reports && ask.binding.rlMessage.visibility == View.VISIBLE })
        return ask.binding.tvChatAns.text.toString()
    }

    /** Lets bindings rebind and the double-tap guard (500 ms) pass. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    private fun tap(view: View) {
        idle()
        view.performClick()
    }

    /** History rows, newest first, as "question|answer" (Room refuses the main thread). */
    private fun history(): List<String> = Executors.newSingleThreadExecutor().submit<List<String>> {
        // Uses a fresh single-thread executor per call; get() blocks until this read finishes.
        AppDatabase.getInstance(app).askChatDao().getAll().map { it.question + "|" + it.answer }
    }.get()

    @Test fun questionIsAnsweredSavedSpokenAndReported() {
        val ask = launchRegistered()
        val b = ask.binding
        // Whitespace-only text counts as blank, so the mic stays and send stays hidden.
        b.editText.setText("   ")
        idle()
        assertEquals(View.VISIBLE, b.ivOption2.visibility) // blank: mic, no send
        assertEquals(View.GONE, b.ivOption4.visibility)
        b.editText.setText("What is the speed of light?")
        idle()
        assertEquals(View.GONE, b.ivOption2.visibility)
        assertEquals(View.VISIBLE, b.ivOption4.visibility)

        val answer = send(ask, "What is the speed of light?")
        assertEquals("What is the speed of light?", b.tvChatQues.text.toString())
        assertTrue(answer, answer.startsWith("Reply to \"What is the speed of light?\""))
        val request = server.openAiCalls().single()
        assertEquals("/v1/chat/completions", request.path()) // gpt-3.5-turbo
        assertEquals(256 - 27 / 4, request.json()!!.get("max_tokens").asInt) // free plan's maxTokens
        assertEquals(0.7, request.json()!!.get("temperature").asDouble, 0.0)
        // The history row may land after the answer shows, hence the wait.
        assertTrue(TestSupport.waitFor { history().isNotEmpty() })
        assertEquals(listOf("What is the speed of light?|$answer"), history())
        assertEquals(answer, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
        assertEquals(1, AppUtils.getCounter(ask))

        // Exactly one usage report was sent, flagged as a successful API call; its tokenUsed must
        // equal what the server recorded for this device's id.
        val report = server.calls("sendRequest").single()
        assertEquals("1", report.field("requestedFor"))
        assertEquals("0", report.field("isOpenAIFailed"))
        val device = server.device(AppUtils.getAndroidId(ask))
        assertTrue(device.tokensUsed() > 0)
        assertEquals(report.field("tokenUsed"), device.tokensUsed().toString())
        assertEquals(9, device.remainingRequest())
        assertEquals(9, AppUtils.getRegisteredDevice(ask)!!.remainingRequest) // the backend's answer is stored
    }

    @Test fun usedUpFreeRequestsOpenPremiumWithToast() {
        // The server reports no requests left for this device before launch, so the first send is
        // refused.
        server.setRemainingRequests(AppUtils.getAndroidId(app), 0)
        val ask = launchRegistered()
        ask.binding.editText.setText("What is the speed of light?")
        tap(ask.binding.ivOption4)

        assertEquals(PremiumActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(ask.getString(R.string.msgToastDailyLimitOver), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, ask.binding.cvEnterText.visibility) // nothing was sent
        // A fixed half-second wait gives any late call time to arrive before the server is checked
        // for none.
        TestSupport.waitFor(500) { false }
        assertTrue(server.openAiCalls().isEmpty())
        assertTrue(server.calls("sendRequest").isEmpty())
    }

    @Test fun autoRepliesAndStoredAnswersSkipTheApi() {
        val ask = launchRegistered()
        val b = ask.binding
        // Child 1 of the suggestion row fills in sample question 0, and its stored answer 0 comes
        // back in place of an API reply.
        val suggestion = ask.findViewById<LinearLayout>(R.id.llSuggestions).getChildAt(1)
        tap(suggestion)
        val question = ask.resources.getStringArray(R.array.sample_questions)[0]
        assertEquals(question, b.editText.text.toString())
        val stored = ask.resources.getStringArray(R.array.sample_answers)[0]
        assertEquals(stored, send(ask, question))

        val greeting = ask.resources.getStringArray(R.array.auto_reply_answers)[0]
        for (i in 1..2) { // the same exchange twice in a row is saved once
            // cardLeft clears the shown exchange, hiding the answer row before each greeting.
            tap(b.cardLeft) // new question
            assertEquals(View.GONE, b.rlMessage.visibility)
            assertEquals(greeting, send(ask, "Hi!"))
            // Waiting for exactly two rows must pass on both rounds; the failure message prints
            // the current rows.
            assertTrue(history().toString(), TestSupport.waitFor { history().size == 2 })
        }
        TestSupport.waitFor(500) { false }
        assertEquals(listOf("Hi!|$greeting", "$question|$stored"), history())
        assertTrue(server.openAiCalls().isEmpty())
        // Each of the three answers was still reported, with zero tokens since none used the API,
        // and each counted once.
        assertEquals(listOf("0", "0", "0"), server.calls("sendRequest").map { it.field("tokenUsed") })
        assertEquals(3, AppUtils.getCounter(ask))
    }

    @Test fun unregisteredSendRegistersFirstThenAnswers() {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val network = manager.activeNetworkInfo
        // A null active network makes the app see itself offline, so launch skips registration.
        shadowOf(manager).setActiveNetworkInfo(null) // offline at launch: no registration yet
        BillingClient.setTestPurchases(listOf(Purchase( // billing finds the plan before registration
            """{"productIds":["basic_membership"],"purchaseState":1,"purchaseToken":"bas-1"}""", "")))
        val controller = TestSupport.launch(AskActivity::class.java)
        val ask = controller.get()
        TestSupport.waitFor(300) { false }
        assertTrue(server.calls("registerDevice").isEmpty())
        assertFalse(AppUtils.getAppRated())
        assertEquals(MembershipType.BASIC.ordinal, AppUtils.getCurrentPlan(ask))

        shadowOf(manager).setActiveNetworkInfo(network)
        ask.binding.editText.setText("What is the speed of light?")
        tap(ask.binding.ivOption4)
        // Right after the tap the progress flag is on, since the send waits for registration; it
        // is off once the answer shows.
        assertTrue(ask.registerState.showProgress.get())
        assertTrue(TestSupport.waitFor { ask.binding.rlMessage.visibility == View.VISIBLE })
        assertFalse(ask.registerState.showProgress.get())
        // The server saw registration strictly before the usage report.
        assertEquals(listOf("registerDevice", "sendRequest"), server.calls().map { it.action() })
        assertEquals("What is the speed of light?", ask.binding.tvChatQues.text.toString())
        assertTrue(ask.binding.tvChatAns.text.startsWith("Reply to \"What is the speed of light?\""))
        assertEquals(1, server.openAiCalls().size)

        val speech = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // Destroying the activity must shut down its TextToSpeech instance.
        controller.destroy()
        assertTrue(shadowOf(speech).isShutdown)
    }
}
