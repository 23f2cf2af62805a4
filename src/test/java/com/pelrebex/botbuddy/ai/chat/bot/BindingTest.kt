/*
 * Robolectric tests of the data binding layer. Every layout inflates through its binding with all
 * slots filled, slots come from tags, ids and includes, and a mismatched root tag is rejected.
 * Click handlers reach the bound views, and observable flags schedule rebinds that run when the
 * main looper idles. Rebinds are deferred, so each test idles the looper before checking views,
 * and replaced or cleared view models must stop triggering them.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.databinding.DataBinderMapperImpl
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.test.core.app.ApplicationProvider
import app.ui.binding.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import viewmodel.ChatHistoryStore
import viewmodel.ChatViewModel

@RunWith(RobolectricTestRunner::class)
class BindingTest {
    /**
     * The app theme is wrapped around the context so layouts that use theme attributes can
     * inflate.
     */
    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.Theme_BotBuddy)
    private val inflater = LayoutInflater.from(context)

    /**
     * Running the main looper's queue executes pending rebinds.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Every view or nested binding a binding holds (its slots), by field name. */
    private fun slots(binding: ViewDataBinding): Map<String, Any?> {
        val found = HashMap<String, Any?>()
        // Walks the class chain from the concrete binding up to, but not including,
        // ViewDataBinding, so base-class fields are found too. Keys carry the class name so equal
        // field names in different classes don't clash.
        var cls: Class<*> = binding.javaClass
        while (cls != ViewDataBinding::class.java) {
            for (f in cls.declaredFields) {
                // Static fields are skipped since they belong to no binding instance.
                if (java.lang.reflect.Modifier.isStatic(f.modifiers)) continue
                if (View::class.java.isAssignableFrom(f.type) || ViewDataBinding::class.java.isAssignableFrom(f.type)) {
                    f.isAccessible = true
                    found[cls.simpleName + "." + f.name] = f.get(binding)
                }
            }
            cls = cls.superclass
        }
        return found
    }

    @Test fun everyLayoutInflatesThroughItsBinding() {
        val parent = FrameLayout(context)
        // The progress layout is inflated by layout id through DataBindingUtil. Row layouts get a
        // parent for layout params without being attached.
        val bindings = listOf(
            AskActivityBinding.inflate(inflater), ChatActivityBinding.inflate(inflater),
            ChatHelpBinding.inflate(inflater), ActivityContextMenuInstructionBinding.inflate(inflater),
            ActivityHistoryBinding.inflate(inflater), ActivityHomeBinding.inflate(inflater),
            ActivityPremiumBinding.inflate(inflater), ProcessTextBinding.inflate(inflater),
            ReportBugBinding.inflate(inflater), SettingBinding.inflate(inflater), SplashBinding.inflate(inflater),
            AlertDialogBinding.inflate(inflater),
            DataBindingUtil.inflate<ProgressBinding>(inflater, R.layout.layout_progress, null, false, null),
            ChatProgressRowBinding.inflate(inflater, parent, false),
            ChatReceiverBinding.inflate(inflater, parent, false), ChatSenderBinding.inflate(inflater, parent, false),
            RowHistoryBinding.inflate(inflater, parent, false))
        idle()
        // 17 distinct classes means the list holds each binding type once.
        assertEquals(17, bindings.map { it.javaClass }.toSet().size)
        for (b in bindings) {
            val slots = slots(b)
            assertTrue(b.javaClass.simpleName, slots.isNotEmpty())
            // Any null slot fails with its class and field name.
            slots.forEach { (name, value) -> assertNotNull(name, value) }
            // the root tag is consumed and nothing is left to bind
            assertNull(b.javaClass.simpleName, b.root.tag)
            assertFalse(b.javaClass.simpleName, b.hasPendingBindings())
        }
    }

    /** Slots come from the root tag, binding_N tags, ids, and included layouts; tags are consumed. */
    @Test fun mapBindingsFillsSlotsByTagIdAndInclude() {
        val b = ChatActivityBinding.inflate(inflater)
        val root = b.root as ViewGroup
        // binding_N: slot N holds the N-th tagged view (ivClear is binding_1, the settings icon)
        assertEquals(context.getString(R.string.textSettings), b.ivClear.contentDescription)
        assertEquals(context.getString(R.string.textSend), b.ivSettings.contentDescription)
        assertEquals(context.getString(R.string.textMic), b.ivMic.contentDescription)
        // Every tagged view has its tag cleared once mapped.
        listOf(b.ivClear, b.ivSend, b.ivEmoji, b.ivAttach, b.etInput, b.ivMic, b.ivSettings).forEach { assertNull(it.tag) }
        // ids
        assertEquals(R.id.toolbar, b.toolbar.id)
        assertEquals(R.id.rcChat, b.rcChat.id)
        assertEquals(R.id.cvBottom, b.cvBottom.id)
        // the include: a binding of its own on the child of the root
        assertSame(b.progressLayout.llProgress, b.progressLayout.root)
        assertSame(root, b.progressLayout.root.parent)
        // The included root's tag is consumed too.
        assertNull(b.progressLayout.root.tag)
        // inflated into a parent: the added row is bound, not the parent
        val parent = FrameLayout(context)
        val row = ChatSenderBinding.inflate(inflater, parent, true)
        assertSame(parent, row.root.parent)
        assertSame(row.root, parent.getChildAt(0))
    }

    @Test fun mapRejectsWrongRootTag() {
        val splash = inflater.inflate(R.layout.activity_splash, null)
        // Mapping a splash view as activity_chat fails, and the message names the tag actually
        // found.
        val e = assertThrows(IllegalArgumentException::class.java) {
            DataBinderMapperImpl().getDataBinder(null, splash, R.layout.activity_chat)
        }
        assertTrue(e.message!!, e.message!!.contains("layout/activity_splash_0"))
        // A view with no root tag at all fails with a RuntimeException.
        assertThrows(RuntimeException::class.java) {
            DataBinderMapperImpl().getDataBinder(null, FrameLayout(context), R.layout.activity_chat)
        }
    }

    @Test fun clickListenerReachesBoundViews() {
        val clicked = ArrayList<View>()
        val chat = ChatActivityBinding.inflate(inflater)
        // Each binding gets one handler that every clickable view shares; the dialog's is set by
        // setClickListener.
        chat.setClickHandler { clicked.add(it) }
        val dialog = AlertDialogBinding.inflate(inflater)
        dialog.setClickListener { clicked.add(it) }
        // Handlers reach the views only after the pending rebind runs.
        idle()
        val views = listOf(chat.ivAttach, chat.ivMic, chat.ivEmoji, chat.ivSettings, chat.ivClear, chat.ivSend,
            dialog.cardLeft, dialog.cardRight)
        views.forEach { it.performClick() }
        // Views reach the handler in tap order, each once.
        assertEquals(views, clicked)
        // a null handler clears them
        chat.setClickHandler(null)
        idle()
        assertFalse(chat.ivSend.hasOnClickListeners())
    }

    /** A change of an observed flag asks for a rebind, run later on the main thread. */
    @Test fun observedFlagRebindsViews() {
        val b = ChatActivityBinding.inflate(inflater)
        val vm = ChatViewModel()
        val store = ChatHistoryStore()
        b.setViewModel(vm)
        b.progressLayout.setViewModel(store)
        idle()
        // The send card is the grandparent of etInput.
        val sendCard = b.etInput.parent.parent as View
        // Initial state: attachEnabled false shows the mic and hides the settings icon,
        // sendEnabled true shows the card, and showProgress false hides progress.
        assertEquals(View.VISIBLE, b.ivMic.visibility)
        assertEquals(View.GONE, b.ivSettings.visibility)
        assertEquals(View.VISIBLE, sendCard.visibility)
        assertEquals(View.GONE, b.progressLayout.llProgress.visibility)

        vm.attachEnabled.set(true)
        // Setting the flag only marks a rebind pending; the view keeps its old visibility until
        // the looper idles.
        assertTrue(b.hasPendingBindings())
        assertEquals(View.VISIBLE, b.ivMic.visibility)
        idle()
        assertEquals(View.GONE, b.ivMic.visibility)
        assertEquals(View.VISIBLE, b.ivSettings.visibility)

        vm.sendEnabled.set(false)
        idle()
        assertEquals(View.GONE, sendCard.visibility)

        // the included layout's flag rebinds through its parent
        store.showProgress.set(true)
        assertTrue(b.hasPendingBindings())
        idle()
        assertEquals(View.VISIBLE, b.progressLayout.llProgress.visibility)
    }

    @Test fun replacedOrClearedFlagNoLongerRebinds() {
        val b = ChatActivityBinding.inflate(inflater)
        val old = ChatViewModel()
        val next = ChatViewModel()
        b.setViewModel(old)
        idle()
        // Binding a new model unhooks the old one, so the old model's changes leave nothing
        // pending and the mic stays.
        b.setViewModel(next)
        idle()
        old.attachEnabled.set(true)
        assertFalse(b.hasPendingBindings())
        idle()
        assertEquals(View.VISIBLE, b.ivMic.visibility)
        next.attachEnabled.set(true)
        idle()
        assertEquals(View.GONE, b.ivMic.visibility)

        // no view model: the flag reads false and its old source is ignored
        b.setViewModel(null)
        idle()
        assertEquals(View.VISIBLE, b.ivMic.visibility)
        // Toggling the old source twice still schedules nothing.
        next.attachEnabled.set(false)
        next.attachEnabled.set(true)
        assertFalse(b.hasPendingBindings())

        val store = ChatHistoryStore()
        b.progressLayout.setViewModel(store)
        idle()
        // Clearing the include's model likewise detaches its store, so progress stays hidden.
        b.progressLayout.setViewModel(null)
        idle()
        store.showProgress.set(true)
        assertFalse(b.hasPendingBindings())
        assertEquals(View.GONE, b.progressLayout.llProgress.visibility)
    }
}
