/*
 * Drives ProcessTextActivity through real intents resolved from the manifest, then checks the text
 * it returns, the activity it starts and the calls StandInServer records. setUp gives each test a
 * fresh server through TestSupport.startServer, and tearDown stops it. process launches the
 * PROCESS_TEXT path, and answer reads what came back. The reply arrives asynchronously, so each
 * test waits with TestSupport.waitFor before it reads results, toasts or server calls.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import utils.AppUtils
import utils.MembershipType

@RunWith(RobolectricTestRunner::class)
class ProcessTextActivityTest {
    private lateinit var server: StandInServer
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before fun setUp() { server = TestSupport.startServer() }
    @After fun tearDown() { server.stop() }

    /** The intent another app sends, resolved to its activity through the manifest's filters. */
    private fun intentFor(action: String, extra: String, text: String): Intent {
        val intent = Intent(action).setType("text/plain").putExtra(extra, text)
        // The !! fails the test when no manifest filter accepts this action with text/plain, so
        // every caller also checks that filter.
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        return intent.setClassName(info.packageName, info.name)
    }

    private fun process(text: String): ProcessTextActivity {
        val intent = intentFor(Intent.ACTION_PROCESS_TEXT, Intent.EXTRA_PROCESS_TEXT, text)
        return TestSupport.launch(ProcessTextActivity::class.java, intent).get()
    }

    /**
     * Null when no result intent was set, as after a cancel or a failure.
     */
    private fun answer(activity: Activity): String? =
        shadowOf(activity).resultIntent?.getStringExtra(Intent.EXTRA_PROCESS_TEXT)

    @Test fun processTextAnswersSelection() {
        val activity = process("What is a rainbow?")
        assertTrue(TestSupport.waitFor { activity.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Worked: "What is a rainbow?" splits into What, is, a and rainbow?, four words. It is the
        // only message sent, which gives "1 message received". The one answered request moves the
        // counter from 0 to 1.
        assertEquals("Reply to \"What is a rainbow?\" (1 message received, 4 words in the last one).",
            answer(activity))
        assertEquals(1, AppUtils.getCounter(activity))
        assertEquals(1, server.calls("registerDevice").size)
        // single() fails on zero reports or on two, so exactly one sendRequest is expected per
        // answered selection.
        val report = server.calls("sendRequest").single()
        assertEquals("1", report.field("requestedFor"))
        assertEquals("0", report.field("isOpenAIFailed"))
        assertEquals("/v1/chat/completions", server.openAiCalls().single().path())
    }

    /** Registration waits for the purchase query, so the server is told the plan the user owns. */
    @Test fun ownedPlanIsSentWithRegistration() {
        // purchaseState 1 is Play Billing's PURCHASED state. It is set before launch so that the
        // activity's purchase query finds it.
        BillingClient.setTestPurchases(listOf(Purchase(
            """{"productIds":["basic_membership"],"purchaseState":1,"purchaseToken":"bas-1"}""", "")))
        val activity = process("What is a rainbow?")
        assertTrue(TestSupport.waitFor { activity.isFinishing })
        val registration = server.calls("registerDevice").single()
        // The plan is sent as its ordinal in text, so reordering MembershipType changes what the
        // server receives.
        assertEquals(MembershipType.BASIC.ordinal.toString(), registration.field("requestedAs"))
        assertEquals(AppUtils.getChatJson(), registration.field("currentPurchaseData"))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test fun sendOpensAskWithText() {
        val intent = intentFor(Intent.ACTION_SEND, Intent.EXTRA_TEXT, " Shared words ")
        // There is no waitFor here: the hand-off to AskActivity and the finish must already have
        // happened during launch.
        val activity = TestSupport.launch(ProcessTextActivity::class.java, intent).get()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(AskActivity::class.java.name, next.component!!.className)
        assertEquals("Shared words", next.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(activity.isFinishing)
        // Not even registerDevice runs for a shared text.
        assertTrue(server.calls().isEmpty())
    }

    @Test fun emptySelectionFinishesWithoutResult() {
        val activity = process("   ")
        assertTrue(TestSupport.waitFor { activity.isFinishing })
        // RESULT_CANCELED is an activity's default result, so this shows that no OK result was
        // set. Whitespace-only text counts as empty.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertNull(shadowOf(activity).resultIntent)
        assertTrue(server.calls().isEmpty())
    }

    /** Backend rule: each answered free request uses one up; then the premium screen opens. */
    @Test fun freeRequestsRunOutThenPremiumOpens() {
        val id = AppUtils.getAndroidId(app)
        server.setRemainingRequests(id, 1)
        server.setAiModel("text-davinci-003")
        val first = process("Name a colour")
        assertTrue(TestSupport.waitFor { first.isFinishing })
        // Worked: "Name a colour" has three words, and text-davinci-003 sends it to
        // /v1/completions rather than to the chat path.
        assertEquals("Completion of \"Name a colour\" (3 words in the prompt).", answer(first))
        assertEquals("/v1/completions", server.openAiCalls().single().path())
        assertEquals(0, server.remainingRequests(id))

        val second = process("Name another colour")
        assertTrue(TestSupport.waitFor { shadowOf(app).peekNextStartedActivity() != null })
        assertEquals(PremiumActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(app.getString(R.string.msgToastDailyLimitOver), ShadowToast.getTextOfLatestToast())
        // There is still one report and a counter of 1: the refused request is neither reported
        // nor counted, and the counter carries over between activities.
        assertEquals(1, server.calls("sendRequest").size)
        assertEquals(1, AppUtils.getCounter(second))
    }

    /** An API error reaches the caller: the rejected key is reported, not counted, and no text comes back. */
    @Test fun rejectedKeyGivesFailureToastAndNoResult() {
        server.rejectApiKey()
        val activity = process("What is a rainbow?")
        assertTrue(TestSupport.waitFor { activity.isFinishing })
        assertEquals("1", server.calls("sendRequest").single().field("isOpenAIFailed"))
        assertNull(answer(activity))
        assertEquals(app.getString(R.string.msgFailedProcessText), ShadowToast.getTextOfLatestToast())
        assertEquals(0, AppUtils.getCounter(activity))
    }
}
