/*
 * Prepares each test's environment and drives Robolectric's main looper. startServer must run in
 * @Before, ahead of any launch. It opens StandInServer on a free port, points ApiClient at it, and
 * resets billing test state and Glide, so no test sees another's purchases, URLs or images. launch
 * shows an activity's window so its animations run, and waitFor lets background replies land while
 * it advances the looper.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import api.ApiClient
import com.android.billingclient.api.BillingClient
import com.bumptech.glide.Glide
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/** Shared by the tests: the stand-in server on a free port, and waiting for async work. */
object TestSupport {
    fun startServer(): StandInServer {
        val server = StandInServer.start(0)
        ApiClient.baseUrl = server.baseUrl()
        ApiClient.openAiUrl = server.openAiUrl()
        // Clears any purchases that an earlier test set with setTestPurchases.
        BillingClient.resetTestState()
        // Glide is a process-wide singleton: each test starts it anew with its own application.
        Glide.tearDown()
        return server
    }

    /**
     * Starts an activity through create/start/resume and shows its window: Robolectric leaves the
     * window's app visibility off, which would keep animated drawables (the GIFs) from running.
     */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> {
        val controller = Robolectric.buildActivity(cls, intent).setup()
        // Scroll bars fade on frame time, which Robolectric does not move within a frame: with the
        // window shown, their fade would redraw forever. They show nothing here, so they go.
        hideScrollBars(controller.get().window.decorView)
        // handleAppVisibility is a hidden ViewRootImpl method, so it is reached by reflection with
        // a primitive boolean parameter.
        ReflectionHelpers.callInstanceMethod<Any>(controller.get().window.decorView.viewRootImpl,
            "handleAppVisibility", ReflectionHelpers.ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        return controller
    }

    private fun hideScrollBars(view: View) {
        view.isVerticalScrollBarEnabled = false
        view.isHorizontalScrollBarEnabled = false
        if (view is ViewGroup) for (i in 0 until view.childCount) hideScrollBars(view.getChildAt(i))
    }

    /** Runs the main looper, moving its clock on, until [done] holds, for at most [millis]. */
    fun waitFor(millis: Long = 20000, done: () -> Boolean): Boolean {
        // The limit is in real time, not looper time. Each round moves the looper clock 20 ms,
        // then sleeps 10 ms so other threads can deliver replies.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(10)
        }
        // One last check, so a condition met during the final round still counts.
        return done()
    }
}
