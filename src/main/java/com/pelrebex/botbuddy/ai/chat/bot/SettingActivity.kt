/*
 * Runs a settings screen where every row launches something: a share sheet, a store or web page,
 * or another activity. A single click listener dispatches on which bound view was tapped. onCreate
 * inflates the binding first, then assigns the listener and registers a back callback. It also
 * hides the subscription row and its divider for users on the free plan. Each external launch is
 * wrapped so that a missing handler app shows a short toast instead of crashing.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import utils.AppUtils
import utils.MembershipType
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import app.ui.binding.SettingBinding
import base.BaseActivity

class SettingActivity : BaseActivity() {

    /**
     * Assigned in onCreate before the click listener is attached, because the listener compares
     * taps against views held by this binding.
     */
    lateinit var binding: SettingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        AppUtils.loadAdMobBanner(activity, binding.llAccount)

        // clickListener is a property created with the activity, but it only reads binding when a
        // tap happens, so assigning it after inflation is enough.
        binding.clickListener = clickListener
        registerBackCallback()

        // Any failure reading the stored plan is swallowed and leaves the subscription row
        // visible.
        try {
            if (AppUtils.getCurrentPlan(activity) == MembershipType.FREE.ordinal) {
                binding.llPrivacy.visibility = View.GONE
                binding.viewDivider.visibility = View.GONE
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * The callback is bound to this activity's lifecycle and is enabled from the start, so every
     * back press simply finishes the screen.
     */
    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    finish()
                }
            },
        )
    }

    /**
     * isDoubleClick returns early so a quick second tap launches nothing. Otherwise views are
     * matched by identity, and a view matching no branch does nothing.
     */
    private val clickListener = View.OnClickListener { v ->
        if (AppUtils.isDoubleClick()) return@OnClickListener else if (v == binding.ivBack) {
            // Goes through the dispatcher so the toolbar icon and system back share the callback
            // registered in registerBackCallback.
            onBackPressedDispatcher.onBackPressed()
        } else if (v == binding.llShare) {
            try {
                // The shared text is the msgShare string followed by the store listing address
                // built from this app's packageName.
                Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, activity.resources.getString(R.string.app_name))
                    putExtra(Intent.EXTRA_TEXT, getString(R.string.msgShare) + "\n\nhttps://play.google.com/store/apps/details?id=" + packageName)
                    startActivity(Intent.createChooser(this, getString(R.string.textShareTitle)))
                }
            } catch (e: java.lang.Exception) {
                Toast.makeText(activity, R.string.textAppNotFound, Toast.LENGTH_SHORT).show()
            }
        } else if (v == binding.llPrivacy) {
            try {

                // Only the ADVANCE plan maps to advanced_membership. BASIC, or any other stored
                // plan, falls through to basic_membership.
                val sku: String = if (AppUtils.getCurrentPlan(activity) == MembershipType.ADVANCE.ordinal) {
                    "advanced_membership"
                } else {
                    "basic_membership"
                }

                val urlFormat = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s"
                // The two %s slots are filled in order, sku first and then the package name.
                val url = java.lang.String.format(urlFormat, sku, applicationContext.packageName)

                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                startActivity(intent)
            } catch (e: Throwable) {
                Toast.makeText(activity, R.string.textAppNotFound, Toast.LENGTH_SHORT).show()
            }
        } else if (v == binding.llRate) {
            // This is an explicit in-app component, so unlike the other rows it has no try/catch
            // or toast.
            startActivity(Intent(activity, ReportBugActivity::class.java))
        } else if (v == binding.llLanguage) {
            try {
                // Opens this package's store listing.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName"),
                    ),
                )
            } catch (e: java.lang.Exception) {
                Toast.makeText(activity, R.string.textAppNotFound, Toast.LENGTH_SHORT).show()
            }
        } else if (v == binding.llTheme) {
            try {
                // Opens the hosted privacy policy page.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://vendor.example/app/botbuddy-aI-chat-bot/privacy-policy.html"),
                    ),
                )
            } catch (e: java.lang.Exception) {
                Toast.makeText(activity, R.string.textAppNotFound, Toast.LENGTH_SHORT).show()
            }
        } else if (v == binding.llAbout) {
            try {
                // Opens the hosted terms of use page.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://vendor.example/app/botbuddy-aI-chat-bot/termsofuse.html"),
                    ),
                )
            } catch (e: java.lang.Exception) {
                Toast.makeText(activity, R.string.textAppNotFound, Toast.LENGTH_SHORT).show()
            }
        } else if (v == binding.llNotifications) {
            try {
                // Opens a developer page on the store.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"),
                    ),
                )
            } catch (e: java.lang.Exception) {
                Toast.makeText(activity, R.string.textAppNotFound, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
