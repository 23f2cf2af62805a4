/*
 * Tests the subscription screen with billing products, purchases and flow results preset on
 * BillingClient, and a fresh test server per test. product builds a subscription with a weekly and
 * a monthly base plan, each with one formatted price. Plans are chosen by tapping cards, cvPlan3
 * starts the purchase, and each outcome is read from the toast, the activity result, the
 * acknowledged tokens and the purchase sent to the server.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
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

@RunWith(RobolectricTestRunner::class)
class PremiumActivityTest {
    private lateinit var server: StandInServer

    @Before fun setUp() { server = TestSupport.startServer() }
    @After fun tearDown() { server.stop() }

    /**
     * Each basePlanId is the plan prefix plus weekly or monthly, for example basicweekly, the same
     * key getPlanPrices uses.
     */
    private fun product(id: String, plan: String, weekly: String, monthly: String) = ProductDetails(
        """{"productId":"$id","type":"subs","subscriptionOfferDetails":[
          {"basePlanId":"${plan}weekly","offerIdToken":"offer-${plan}w","pricingPhases":[{"formattedPrice":"$weekly"}]},
          {"basePlanId":"${plan}monthly","offerIdToken":"offer-${plan}m","pricingPhases":[{"formattedPrice":"$monthly"}]}]}""")

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A tap, then time past the app's 500 ms double-click guard. */
    private fun tap(view: View) {
        view.performClick()
        idle(600)
    }

    /**
     * Not TestSupport.launch: with the window shown, the ScrollView's scroll bars redraw on every
     * frame under Robolectric once the close icon appears, and the looper never idles.
     */
    private fun launch(intent: Intent? = null) =
        Robolectric.buildActivity(PremiumActivity::class.java, intent).setup().get()

    /**
     * Each purchase outcome is reported through a toast, read here as its text.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test fun choosesBasicWeeklyAndBuysIt() {
        BillingClient.setTestProducts(listOf(product("basic_membership", "basic", "$1.99", "$4.99"),
            product("advanced_membership", "advanced", "$3.99", "$9.99")))
        val activity = launch()
        val b = activity.binding
        // The advanced plan is chosen by default: tvPrice shows its monthly price and
        // tvDescription its weekly one.
        assertTrue(TestSupport.waitFor(20000) { b.tvPrice.text.toString() == "$9.99" })
        assertEquals("$3.99", b.tvDescription.text.toString())

        // cvPlan2 picks basic and cvPlan5 the weekly term, deselecting cvPlan1 and cvPlan4, so the
        // price views switch to basic's weekly and monthly prices.
        tap(b.cvPlan2)
        tap(b.cvPlan5)
        assertTrue(b.cvPlan2.isSelected && b.cvPlan5.isSelected)
        assertFalse(b.cvPlan1.isSelected || b.cvPlan4.isSelected)
        assertEquals(listOf("$1.99", "$4.99"), listOf(b.tvDescription.text.toString(), b.tvPrice.text.toString()))
        // Prices are saved per base plan id, each entry holding a price field.
        assertEquals("$1.99", AppUtils.getPlanPrices(activity)["basicweekly"]!!["price"])

        // Taken now so the expected start date matches the purchaseTime the flow returns.
        val time = System.currentTimeMillis()
        // The flow will return OK with an unacknowledged basic purchase, which the app must
        // acknowledge and report to the server.
        BillingClient.setTestFlowResult(BillingClient.BillingResponseCode.OK, Purchase(
            """{"productIds":["basic_membership"],"purchaseToken":"tok-1","orderId":"GPA.1",
               "purchaseTime":$time,"purchaseState":1,"acknowledged":false}""", "sig"))
        tap(b.cvPlan3)
        assertTrue(TestSupport.waitFor(20000) { activity.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(activity.getString(R.string.msgSuccessPurchase), toast())
        assertEquals(listOf("tok-1"), BillingClient.getTestAcknowledgedTokens())
        val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        // A weekly plan expires 7 days after today, formatted dd-MM-yyyy like the start date.
        val week = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 7) }.time
        val sent = server.purchases().single()
        assertEquals(listOf("basicweekly", sdf.format(time), sdf.format(week), "tok-1", "GPA.1"),
            listOf("productId", "startDate", "expireDate", "purchaseToken", "orderId").map { sent[it] })
        assertTrue(TestSupport.waitFor(20000) { AppUtils.getCurrentPlan(activity) == MembershipType.BASIC.ordinal })
    }

    /**
     * With prices only saved and no billing products set, the saved advanced prices show, and
     * buying fails with msgErrorPurchase without finishing, reporting or leaving FREE.
     */
    @Test fun unpaidByDefault() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        AppUtils.savePlanPrices(app, hashMapOf("advancedweekly" to hashMapOf("price" to "$3.99"),
            "advancedmonthly" to hashMapOf("price" to "$9.99")))
        val activity = launch(Intent(app, PremiumActivity::class.java).putExtra("isFromHome", true))
        val b = activity.binding
        assertEquals(listOf("$3.99", "$9.99"), listOf(b.tvDescription.text.toString(), b.tvPrice.text.toString()))
        assertEquals(View.GONE, b.ivClose.visibility)
        // The close icon is hidden at first and shown by 2100 ms.
        idle(2100)
        assertEquals(View.VISIBLE, b.ivClose.visibility)

        tap(b.cvPlan3)
        assertEquals(activity.getString(R.string.msgErrorPurchase), toast())
        assertFalse(activity.isFinishing)
        assertTrue(server.calls("updatePurchase").isEmpty())
        assertEquals(MembershipType.FREE.ordinal, AppUtils.getCurrentPlan(activity))
    }

    /**
     * With products set but no flow result set in this test, the purchase ends in textCancelled,
     * and nothing is sent to updatePurchase.
     */
    @Test fun cancelledFlowShowsCancelled() {
        BillingClient.setTestProducts(listOf(product("advanced_membership", "advanced", "$3.99", "$9.99")))
        val activity = launch()
        assertTrue(TestSupport.waitFor(20000) { activity.binding.tvPrice.text.toString() == "$9.99" })
        tap(activity.binding.cvPlan3)
        assertTrue(TestSupport.waitFor(20000) { toast() == activity.getString(R.string.textCancelled) })
        assertFalse(activity.isFinishing)
        assertTrue(server.calls("updatePurchase").isEmpty())
    }
}
