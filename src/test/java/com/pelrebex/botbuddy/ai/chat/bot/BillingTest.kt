/*
 * Robolectric tests of app start-up and billing. The manifest application is MyApplication and has
 * initialized Unity Ads. An owned advanced subscription read by the splash becomes the ADVANCE
 * plan, is saved as purchase JSON and is sent with the device registration.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.unity3d.ads.UnityAds
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import utils.AppUtils
import utils.MembershipType

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private lateinit var server: StandInServer

    @Before fun setUp() { server = TestSupport.startServer() }
    @After fun tearDown() { server.stop() }

    @Test fun applicationIsMyApplicationAndInitializesAds() {
        assertTrue(ApplicationProvider.getApplicationContext<android.app.Application>() is MyApplication)
        assertTrue(UnityAds.isInitialized())
    }

    /** The splash reads the owned subscriptions: an advanced one makes the plan ADVANCE. */
    @Test fun ownedAdvancePurchaseSavesAdvancePlan() {
        // The purchase JSON names advanced_membership with token tok-adv; the saved entry must
        // carry the same productId and token.
        BillingClient.setTestPurchases(listOf(Purchase(
            """{"orderId":"GPA.1","productIds":["advanced_membership"],"purchaseToken":"tok-adv",""" +
                """"purchaseTime":1700000000000,"purchaseState":0,"acknowledged":true}""", "sig")))
        val splash = TestSupport.launch(SplashActivity::class.java).get()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The splash starting its next activity marks the point by which the plan and purchases
        // are saved.
        assertTrue(TestSupport.waitFor { shadowOf(app).peekNextStartedActivity() != null })
        assertEquals(MembershipType.ADVANCE.ordinal, AppUtils.getCurrentPlan(splash))
        // getChatJson holds the saved purchases as a JSON array, here with exactly one entry.
        val saved = JSONArray(AppUtils.getChatJson())
        assertEquals(1, saved.length())
        assertEquals("advanced_membership", saved.getJSONObject(0).getString("productId"))
        assertEquals("tok-adv", saved.getJSONObject(0).getString("purchaseToken"))
        // the plan is sent with the registration
        val registration = server.calls("registerDevice").single()
        assertEquals(MembershipType.ADVANCE.ordinal.toString(), registration.field("requestedAs"))
        // The registration carries the saved JSON unchanged, as one string.
        assertEquals(AppUtils.getChatJson(), registration.field("currentPurchaseData"))
    }
}
