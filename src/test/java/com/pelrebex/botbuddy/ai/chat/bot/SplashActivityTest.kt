/*
 * Launches SplashActivity against a fresh StandInServer and checks its whole start-up. The
 * activity must register the device once and save the free plan and a registered device locally.
 * It must then start HomeActivity and finish.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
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
class SplashActivityTest {
    private lateinit var server: StandInServer

    @Before fun setUp() { server = TestSupport.startServer() }
    @After fun tearDown() { server.stop() }

    @Test fun launchRegistersAndOpensHome() {
        val controller = TestSupport.launch(SplashActivity::class.java)
        val splash = controller.get()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Registration is asynchronous, so the wait is for the first started activity rather than
        // for the splash to finish.
        assertTrue(TestSupport.waitFor { shadowOf(app).peekNextStartedActivity() != null })
        val next: Intent = shadowOf(app).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        assertEquals(MembershipType.FREE.ordinal, AppUtils.getCurrentPlan(splash))
        assertTrue(AppUtils.getRegisteredDevice(splash) != null)
        assertEquals(1, server.calls("registerDevice").size)
    }
}
