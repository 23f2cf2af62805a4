package com.pelrebex.botbuddy.ai.chat.bot

import android.app.Application
import api.ApiClient
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer
import utils.AppUtils

/** Backend rules reached through the app's own Retrofit client (ReportBugActivity never sends an empty report). */
@RunWith(RobolectricTestRunner::class)
class BackendRulesTest {
    private lateinit var server: StandInServer

    @Before fun setUp() { server = TestSupport.startServer() }
    @After fun tearDown() { server.stop() }

    @Test fun emptyReportIsRefused() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val answer = ApiClient.apiService().reportBug(
            AppUtils.getAndroidId(app), app.packageName, "reportBug", AppUtils.getAppSignature(app),
            AppUtils.getAppVersionCode(app), AppUtils.getSdkVersion(), AppUtils.getManufacturerName(),
            AppUtils.getDeviceModel(), AppUtils.getCountryIso(app), "  "
        ).execute().body()!!
        assertEquals(0, answer.status())
        assertEquals("Please write what went wrong", answer.message())
        assertTrue(server.bugReports().isEmpty())
    }
}
