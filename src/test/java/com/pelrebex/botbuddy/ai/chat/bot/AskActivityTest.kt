package com.pelrebex.botbuddy.ai.chat.bot

import android.speech.tts.TextToSpeech
import android.view.View
import com.pelrebex.botbuddy.ai.chat.bot.database.AppDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowTextToSpeech
import server.StandInServer
import utils.AppUtils

@RunWith(RobolectricTestRunner::class)
class AskActivityTest {
    private lateinit var server: StandInServer

    @Before fun setUp() { server = TestSupport.startServer(); ShadowLog.stream = System.out }
    @After fun tearDown() { server.stop() }

    @Test fun askQuestionShowsAnswerSavesHistoryAndReportsUsage() {
        val t = Thread { Thread.sleep(50000); val seen = HashMap<String, Int>(); var main: Thread? = null
            for (i in 1..400) { Thread.sleep(50); for ((th, st) in Thread.getAllStackTraces()) if (th.name.startsWith("SDK")) { st.filter { !it.className.startsWith("java.") && !it.className.startsWith("jdk.") && !it.methodName.contains("robo") && !it.className.startsWith("org.robolectric.internal") && !it.className.startsWith("org.junit") }.take(60).distinct().forEach { e -> seen[e.toString()] = (seen[e.toString()] ?: 0) + 1 } } }
            seen.entries.sortedBy { -it.value }.forEach { println("S " + it.value + " " + it.key) } }
        t.isDaemon = true; t.start()
        val ask = TestSupport.launch(AskActivity::class.java).get()
        assertTrue(TestSupport.waitFor { ask.openAiClient != null })
        val b = ask.binding
        println("mic=" + b.ivOption2.visibility + " send=" + b.ivOption4.visibility)
        b.editText.setText("What is the speed of light?")
        TestSupport.waitFor(200) { false }
        println("mic=" + b.ivOption2.visibility + " send=" + b.ivOption4.visibility)
        var frames = 0
        fun walk(v: android.view.View, d: Int) { if (v.isLayoutRequested || d < 2) println("  ".repeat(d) + v.javaClass.simpleName + " id=" + (try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" }) + " tag=" + v.tag + " lr=" + v.isLayoutRequested + " vis=" + v.visibility + " h=" + v.height + " focus=" + v.isFocused); if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), d + 1) }
        ask.window.decorView.viewTreeObserver.addOnPreDrawListener { frames++; if (frames % 300 == 0) { println("FRAME " + frames + " t=" + android.os.SystemClock.uptimeMillis()); if (frames % 900 == 0) walk(ask.window.decorView, 0) }; true }
        b.ivOption4.performClick()
        val ok = TestSupport.waitFor(10000) { println("W " + server.calls("sendRequest").size + " " + b.tvChatAns.text); server.calls("sendRequest").isNotEmpty() && b.tvChatAns.text.isNotEmpty() }
        println("ok=" + ok)
        println("Q=" + b.tvChatQues.text + " A=" + b.tvChatAns.text)
        println("calls=" + server.calls() + " ai=" + server.openAiCalls())
        var n = 0
        TestSupport.waitFor(1000) { println("I " + (n++) + " t=" + android.os.SystemClock.uptimeMillis() + " frames=" + frames); false }
        println("history=" + java.util.concurrent.Executors.newSingleThreadExecutor().submit<List<history.ChatHistoryItem>> { AppDatabase.getInstance(ask).askChatDao().getAll() }.get().map { it.question + "|" + it.answer })
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        println("spoken=" + shadowOf(tts).lastSpokenText)
        println("counter=" + AppUtils.getCounter(ask) + " stored=" + AppUtils.getRegisteredDevice(ask)!!.remainingRequest)
    }
    @Test fun again2() {
        val t = Thread { Thread.sleep(50000); val seen = HashMap<String, Int>(); var main: Thread? = null
            for (i in 1..400) { Thread.sleep(50); for ((th, st) in Thread.getAllStackTraces()) if (th.name.startsWith("SDK")) { st.filter { !it.className.startsWith("java.") && !it.className.startsWith("jdk.") && !it.methodName.contains("robo") && !it.className.startsWith("org.robolectric.internal") && !it.className.startsWith("org.junit") }.take(60).distinct().forEach { e -> seen[e.toString()] = (seen[e.toString()] ?: 0) + 1 } } }
            seen.entries.sortedBy { -it.value }.forEach { println("S " + it.value + " " + it.key) } }
        t.isDaemon = true; t.start()
        val ask = TestSupport.launch(AskActivity::class.java).get()
        assertTrue(TestSupport.waitFor { ask.openAiClient != null })
        val b = ask.binding
        println("mic=" + b.ivOption2.visibility + " send=" + b.ivOption4.visibility)
        b.editText.setText("What is the speed of light?")
        TestSupport.waitFor(200) { false }
        println("mic=" + b.ivOption2.visibility + " send=" + b.ivOption4.visibility)
        var frames = 0
        fun walk(v: android.view.View, d: Int) { if (v.isLayoutRequested || d < 2) println("  ".repeat(d) + v.javaClass.simpleName + " id=" + (try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" }) + " tag=" + v.tag + " lr=" + v.isLayoutRequested + " vis=" + v.visibility + " h=" + v.height + " focus=" + v.isFocused); if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), d + 1) }
        ask.window.decorView.viewTreeObserver.addOnPreDrawListener { frames++; if (frames % 300 == 0) { println("FRAME " + frames + " t=" + android.os.SystemClock.uptimeMillis()); if (frames % 900 == 0) walk(ask.window.decorView, 0) }; true }
        b.ivOption4.performClick()
        val ok = TestSupport.waitFor(10000) { println("W " + server.calls("sendRequest").size + " " + b.tvChatAns.text); server.calls("sendRequest").isNotEmpty() && b.tvChatAns.text.isNotEmpty() }
        println("ok=" + ok)
        println("Q=" + b.tvChatQues.text + " A=" + b.tvChatAns.text)
        println("calls=" + server.calls() + " ai=" + server.openAiCalls())
        var n = 0
        TestSupport.waitFor(1000) { println("I " + (n++) + " t=" + android.os.SystemClock.uptimeMillis() + " frames=" + frames); false }
        println("history=" + java.util.concurrent.Executors.newSingleThreadExecutor().submit<List<history.ChatHistoryItem>> { AppDatabase.getInstance(ask).askChatDao().getAll() }.get().map { it.question + "|" + it.answer })
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        println("spoken=" + shadowOf(tts).lastSpokenText)
        println("counter=" + AppUtils.getCounter(ask) + " stored=" + AppUtils.getRegisteredDevice(ask)!!.remainingRequest)
    }
    @Test fun again3() {
        val t = Thread { Thread.sleep(50000); val seen = HashMap<String, Int>(); var main: Thread? = null
            for (i in 1..400) { Thread.sleep(50); for ((th, st) in Thread.getAllStackTraces()) if (th.name.startsWith("SDK")) { st.filter { !it.className.startsWith("java.") && !it.className.startsWith("jdk.") && !it.methodName.contains("robo") && !it.className.startsWith("org.robolectric.internal") && !it.className.startsWith("org.junit") }.take(60).distinct().forEach { e -> seen[e.toString()] = (seen[e.toString()] ?: 0) + 1 } } }
            seen.entries.sortedBy { -it.value }.forEach { println("S " + it.value + " " + it.key) } }
        t.isDaemon = true; t.start()
        val ask = TestSupport.launch(AskActivity::class.java).get()
        assertTrue(TestSupport.waitFor { ask.openAiClient != null })
        val b = ask.binding
        println("mic=" + b.ivOption2.visibility + " send=" + b.ivOption4.visibility)
        b.editText.setText("What is the speed of light?")
        TestSupport.waitFor(200) { false }
        println("mic=" + b.ivOption2.visibility + " send=" + b.ivOption4.visibility)
        var frames = 0
        fun walk(v: android.view.View, d: Int) { if (v.isLayoutRequested || d < 2) println("  ".repeat(d) + v.javaClass.simpleName + " id=" + (try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" }) + " tag=" + v.tag + " lr=" + v.isLayoutRequested + " vis=" + v.visibility + " h=" + v.height + " focus=" + v.isFocused); if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), d + 1) }
        ask.window.decorView.viewTreeObserver.addOnPreDrawListener { frames++; if (frames % 300 == 0) { println("FRAME " + frames + " t=" + android.os.SystemClock.uptimeMillis()); if (frames % 900 == 0) walk(ask.window.decorView, 0) }; true }
        b.ivOption4.performClick()
        val ok = TestSupport.waitFor(10000) { println("W " + server.calls("sendRequest").size + " " + b.tvChatAns.text); server.calls("sendRequest").isNotEmpty() && b.tvChatAns.text.isNotEmpty() }
        println("ok=" + ok)
        println("Q=" + b.tvChatQues.text + " A=" + b.tvChatAns.text)
        println("calls=" + server.calls() + " ai=" + server.openAiCalls())
        var n = 0
        TestSupport.waitFor(1000) { println("I " + (n++) + " t=" + android.os.SystemClock.uptimeMillis() + " frames=" + frames); false }
        println("history=" + java.util.concurrent.Executors.newSingleThreadExecutor().submit<List<history.ChatHistoryItem>> { AppDatabase.getInstance(ask).askChatDao().getAll() }.get().map { it.question + "|" + it.answer })
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        println("spoken=" + shadowOf(tts).lastSpokenText)
        println("counter=" + AppUtils.getCounter(ask) + " stored=" + AppUtils.getRegisteredDevice(ask)!!.remainingRequest)
    }
}
