/*
 * Shows a one-screen instruction page that plays an animated GIF and closes when the user presses
 * back or taps the context-menu image. onCreate inflates the binding, hands it a click listener,
 * loads the GIF through Glide and registers the back callback that finishes the activity.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import utils.AppUtils
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.bumptech.glide.Glide
import base.BaseActivity
import app.ui.binding.ActivityContextMenuInstructionBinding

class ContextMenuInstructionActivity : BaseActivity() {

    lateinit var binding: ActivityContextMenuInstructionBinding

    private fun registerBackCallback() {

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
    }

    private fun createClickListener(): View.OnClickListener {

        return object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Clicks for which AppUtils.isDoubleClick() reports true are dropped before any
                // action runs.
                if (AppUtils.isDoubleClick()) {
                    return
                }

                if (v == binding.ivContextMenu) {

                    // Tapping goes through the dispatcher rather than calling finish() directly,
                    // so the callback registered in registerBackCallback handles both exit paths.
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = ActivityContextMenuInstructionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.clickListener = createClickListener()

        Glide.with(activityContext)
            .asGif()
            .load(R.drawable.gif_context_menu)
            .into(binding.ivContextMenuGif)

        registerBackCallback()
    }
}
