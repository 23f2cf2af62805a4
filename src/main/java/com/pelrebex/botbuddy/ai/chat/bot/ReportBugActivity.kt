/*
 * Sends a user-written bug report to the backend with the same device and app fields used by the
 * other API calls. A tap on ivSend checks connectivity and checks that the message is not empty,
 * then posts it while a progress view is shown. The server status in the reply decides whether the
 * screen closes with a success toast or stays open with an error toast. The cardView tap and the
 * back button both close the screen through the back dispatcher.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import api.ApiClient
import base.BaseActivity
import app.ui.binding.ReportBugBinding
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import model.ApiMessageResponse
import viewmodel.ChatHistoryStore
import utils.AppUtils

class ReportBugActivity : BaseActivity() {
    lateinit var binding: ReportBugBinding
    /**
     * Bound to layoutProgress. It is switched on for the request and off in both callbacks.
     */
    var loading = ChatHistoryStore()
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ReportBugBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.layoutProgress.setViewModel(loading)
        binding.clickListener = createClickListener()
        registerBackCallback()
    }

    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
    }

    private fun createClickListener(): View.OnClickListener {
        return View.OnClickListener {
            // A quick second tap is ignored, so one message is not sent twice.
            if (AppUtils.isDoubleClick()) return@OnClickListener
            when (it) {
                binding.cardView -> {
                    onBackPressedDispatcher.onBackPressed()
                }

                binding.ivSend -> {
                    sendReport()
                }
            }
        }
    }

    private fun sendReport() {
        // The text is trimmed, so a message of only spaces counts as empty.
        val msg = binding.etMsg.text.toString().trim()
        // Connectivity is checked before the message. With no network, an empty message gets only
        // the internet toast.
        if (!AppUtils.isNetworkAvailable(currentActivity())) {
            Toast.makeText(currentActivity(), R.string.msg_connect_to_internet, Toast.LENGTH_SHORT)
                .show()
        } else if (msg.isEmpty()) {
            Toast.makeText(
                currentActivity(),
                resources.getString(R.string.textProvideMessage),
                Toast.LENGTH_SHORT
            )
                .show()
            // Focus is moved back to the input so the user can type the missing text.
            binding.etMsg.requestFocus()
        } else {
            AppUtils.hideKeyboard(currentActivity())

            loading.showProgress.set(true)
            ApiClient.apiService().reportBug(
                AppUtils.getAndroidId(currentActivity()),
                packageName,
                "reportBug",
                AppUtils.getAppSignature(currentActivity()),
                AppUtils.getAppVersionCode(currentActivity()),
                AppUtils.getSdkVersion(),
                AppUtils.getManufacturerName(),
                AppUtils.getDeviceModel(),
                AppUtils.getCountryIso(currentActivity()),
                msg
            ).enqueue(object : Callback<ApiMessageResponse> {
                override fun onResponse(
                    call: Call<ApiMessageResponse>,
                    response: Response<ApiMessageResponse>,
                ) {
                    // The reply may arrive after the screen is closed. Returning early keeps the
                    // callback off a finishing or destroyed activity.
                    if (currentActivity().isFinishing || currentActivity().isDestroyed) {
                        return
                    }
                    loading.showProgress.set(false)
                    if (response.isSuccessful && response.body() != null) {
                        AppUtils.logWithClassName(
                            currentActivity(),
                            "reportBug response = ${response.body()}"
                        )

                        // Only status 1 counts as success. A null status or any other value falls
                        // to the server's message toast.
                        val status = response.body()!!.status()
                        if (status != null && status == 1) {
                            if (response.body() != null) {
                                Toast.makeText(
                                    currentActivity(),
                                    R.string.msgReportBugSuccess,
                                    Toast.LENGTH_SHORT
                                ).show()
                                // Called just before the programmatic click on cardView. That
                                // click goes through the same listener and its isDoubleClick
                                // guard, and then the back dispatcher finishes the screen.
                                AppUtils.setFirstClick(true)
                                binding.cardView.callOnClick()
                            } else {
                                Toast.makeText(
                                    currentActivity(),
                                    R.string.msg_something_wrong_try_again,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            // The server's message is shown when present, otherwise a generic
                            // error. The screen stays open so the user can retry.
                            Toast.makeText(
                                currentActivity(),
                                response.body()!!.message() ?: getString(R.string.msg_something_wrong_try_again),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        // HTTP errors and empty bodies both end here.
                        Toast.makeText(
                            currentActivity(),
                            R.string.msg_something_wrong_try_again,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onFailure(call: Call<ApiMessageResponse>, t: Throwable) {
                    if (currentActivity().isFinishing || currentActivity().isDestroyed) {
                        return
                    }
                    // The screen stays open after a network failure, so the typed message is kept
                    // for another try.
                    loading.showProgress.set(false)
                    AppUtils.logWithClassName(
                        currentActivity(),
                        "reportBug Fail = ${t.message}"
                    )
                    Toast.makeText(
                        currentActivity(),
                        R.string.msg_something_wrong_try_again,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
        }
    }
}
