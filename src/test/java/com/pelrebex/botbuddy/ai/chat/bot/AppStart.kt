/*
 * Walks the app's launch chain. It starts the server and resolves this package's launcher
 * activity, then launches each activity in turn and waits for it to start the next one or finish.
 * It prints each activity's visible views and follows the next started intent until HomeActivity
 * is reached.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start under Robolectric (README: "Start the app"): the stand-in server comes up, the
 * manifest's launcher intent is resolved and started, and each screen that opens is printed.
 * Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test fun start() {
        val server = TestSupport.startServer()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Resolving the launcher intent to an explicit class lets the loop read component at every
        // step, the first included.
        intent!!.setClassName(app, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        while (intent != null) {
            val activity = TestSupport.launch(Class.forName(intent.component!!.className) as Class<Activity>, intent).get()
            TestSupport.waitFor(8000) { shadowOf(app).peekNextStartedActivity() != null || activity.isFinishing }
            // A never-true condition turns this into a fixed one-second wait before the views are
            // printed.
            TestSupport.waitFor(1000) { false }
            println("== ${activity.javaClass.simpleName}")
            show(activity.window.decorView, "  ")
            intent = if (activity is HomeActivity) null else shadowOf(app).nextStartedActivity
        }
        server.stop()
    }

    private fun show(view: View, indent: String) {
        // A hidden view hides its whole subtree, and ids whose entry name can't be looked up print
        // as empty.
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id == View.NO_ID) "" else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("")
        if (view is TextView && view.text.isNotBlank()) println("$indent$id: ${view.text}")
        else if (view !is ViewGroup && id.isNotEmpty()) println("$indent[$id]")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), indent)
    }
}
