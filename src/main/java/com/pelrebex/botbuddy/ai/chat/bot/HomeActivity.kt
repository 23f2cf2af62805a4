/*
 * Drives the app's home screen: it shows a pager of past questions and answers, keeps the
 * free-request banner current, and gates the Ask and Chat actions behind a server registration. At
 * creation it builds a Play Billing client, whose connection callback queries product prices and
 * active subscriptions. The purchases decide the membership plan, and a plan change clears the
 * rated flag so registerDevice runs again with the new plan and purchase JSON. A successful
 * registration stores the server's device record, which updateFreeRequestText,
 * showServerStateAndUpdate and checkAppUpdate then read to pick the banner text, a non-cancelable
 * server-state dialog and a flexible or immediate Play update. The registering and
 * updateInProgress flags and the noInternetDialog field keep those flows from starting twice.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.asLiveData
import app.data.RegisterDeviceResponse
import app.ui.binding.ActivityHomeBinding
import app.ui.binding.AlertDialogBinding
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import api.ApiClient
import base.BaseActivity
import history.HistoryAdapter
import listeners.CustomAlertListener
import listeners.HistoryItemClickListener
import history.ChatHistoryItem
import connectivity.ConnectivityLiveData
import viewmodel.ChatHistoryStore
import utils.AppUtils
import utils.MembershipType
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeActivity : BaseActivity() {

    lateinit var binding: ActivityHomeBinding
    /**
     * Bound to progressLayout in onCreate; registerDevice toggles its showProgress so the layout
     * reflects a button-started registration while it is in flight.
     */
    var historyCache = ChatHistoryStore()
    /**
     * One adapter instance serves the whole activity; every loadHistory result, real or generated,
     * goes through its submitList.
     */
    val historyAdapter = HistoryAdapter()

    /**
     * Counts billing disconnects for the activity's whole life and is only ever incremented, so at
     * most five reconnect attempts are made in total.
     */
    var connectionRetryCount = 0

    /**
     * Passed to startUpdateFlowForResult; onActivityResult compares against this code to restart
     * an immediate update that did not return OK.
     */
    private val REQUEST_CODE_IMMEDIATE_UPDATE = 909
    /**
     * Used for flexible flows, which onActivityResult ignores.
     */
    private val REQUEST_CODE_FLEXIBLE_UPDATE = 910

    /**
     * Non-null only while the no-internet dialog exists; every dismiss path sets it back to null
     * so ensureInternetConnection can build a fresh one later.
     */
    private var noInternetDialog: Dialog? = null

    private lateinit var billingClient: BillingClient

    /**
     * Created anew on each checkAppUpdate call and later read by the snackbar action, which relies
     * on it being non-null by then.
     */
    private var updateManager: AppUpdateManager? = null

    /**
     * Set once an update flow has started; showServerStateAndUpdate then skips further update
     * checks. No shown code sets it back to false.
     */
    var updateInProgress = false

    /**
     * Guards against overlapping registerDevice requests; both network callbacks clear it before
     * anything else runs.
     */
    private var registering = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The store is handed to the progress layout before any registration can toggle its
        // progress flag.
        binding.progressLayout.setViewModel(historyCache)
        // A single listener serves every clickable view and branches on which view was clicked.
        binding.clickListener = createClickListener()

        //Setup Billing client for subscription management
        billingClient = BillingClient
            .newBuilder(this)
            .setListener(createPurchasesUpdatedListener())
            .enablePendingPurchases()
            .build()
        // Must follow the build above because billingClient is lateinit; the connection callback
        // then fetches prices and purchases, and onResume queries purchases again each time the
        // screen returns.
        startBillingConnection()
        registerBackPressHandler()

        //Reset Free Request Counter On Date Changed
        if (AppUtils.getCounterDate(currentActivity()) != AppUtils.getCurrentDate()) {
            // The daily reset runs only when getCounterDate differs from getCurrentDate. The two
            // flags below are set only when some earlier date was stored, and markFirstTimeDone
            // also needs a counter above zero from that day; the counter is then zeroed and
            // today's date saved, so the block runs at most once per date.
            if (AppUtils.getCounterDate(currentActivity()).isNotEmpty())
                AppUtils.setInterstitialLoaded(true)

            if (AppUtils.getCounterDate(currentActivity()).isNotEmpty() && AppUtils.getCounter(currentActivity()) > 0)
                AppUtils.markFirstTimeDone(currentActivity())

            AppUtils.saveCounterDate(currentActivity(), AppUtils.getCurrentDate())
            AppUtils.saveCounter(currentActivity(), 0)
            // Refreshes the banner because the counter was just zeroed.
            updateFreeRequestText()
        }

        // Must be set before the adapter is attached to the pager on the next line, since
        // RecyclerView refuses to change stable-id mode once observers are registered.
        historyAdapter.setHasStableIds(true)
        binding.viewPager.adapter = historyAdapter

        historyAdapter.setOnItemClickListener(object : HistoryItemClickListener {
            override fun onItemClick(position: Int) {
                // Opens the tapped entry in AskActivity with its question and answer; the !!
                // assumes the position is still inside the current list.
                val item = historyAdapter.getItem(position)!!
                val askIntent = Intent(currentActivity(), AskActivity::class.java)
                askIntent.putExtra("ques", item.question)
                askIntent.putExtra("ans", item.answer)
                // An OK result means the entry may have changed, so history is reloaded.
                launcher().launchForResult(askIntent) {
                    if (it.resultCode == Activity.RESULT_OK)
                        loadHistory()
                }
            }
        })

        // History, network observation and the server-state check start here once; the
        // server-state check does nothing until the app has been rated.
        loadHistory()
        observeNetworkState()
        showServerStateAndUpdate()

        //Intent to premium activity if free request exhausted
        if (AppUtils.isPremiumPromptEnabled() && AppUtils.getCurrentPlan(currentActivity()) == MembershipType.FREE.ordinal) {
            // The redirect applies only with the prompt enabled, a FREE plan and a stored device.
            // Example: totalRequest 10 with a counter of 10, or remainingRequest 0, opens
            // PremiumActivity with isFromHome set; a counter of 4 with remainingRequest 6 does
            // not.
            val device = AppUtils.getRegisteredDevice(currentActivity())
            if (device != null)
                if (AppUtils.getCounter(currentActivity()) >= device.totalRequest!! || device.remainingRequest!! <= 0) {
                    // Sound is turned off before leaving; the back handler turns it back on when
                    // this screen closes.
                    AppUtils.setSoundEnabled(currentActivity(), false)
                    val intent = Intent(currentActivity(), PremiumActivity::class.java)
                    intent.putExtra("isFromHome", true)
                    startActivity(intent)
                }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the old-app dialog check is repeated each time the screen
        // returns, including after registerDevice stores state 2.
        AppUtils.showOldAppDialog(currentActivity())
    }

    override fun onResume() {
        super.onResume()
        updateFreeRequestText()
        // Re-reads subscriptions on each resume so a purchase finished elsewhere updates the plan
        // and banner; relies on billingClient being built in onCreate.
        queryActivePurchases()
    }

    /**
     * Updates the remaining free request text based on the user's subscription plan and counters.
     * Also controls the visibility of the action button (cvAction4).
     */
    @SuppressLint("StringFormatMatches")
    private fun updateFreeRequestText() {
        // With no stored device the banner shows the exhausted text; a missing totalRequest or
        // remainingRequest throws at !! and lands in the catch, which shows the same text.
        val device = AppUtils.getRegisteredDevice(currentActivity())
        binding.cvAction4.visibility =
            if (device != null) {
                try {
                    // Paid plans hide the banner; only FREE reaches the counter logic.
                    if (AppUtils.getCurrentPlan(currentActivity()) == MembershipType.FREE.ordinal) {
                        if (AppUtils.getCounter(currentActivity()) < device.totalRequest!!
                            && device.remainingRequest!! > 0
                        ) {
                            // Untouched quota hides the banner: counter 0 with remainingRequest
                            // equal to totalRequest means nothing has been used yet.
                            if (AppUtils.getCounter(currentActivity()) == 0 && device.remainingRequest == device.totalRequest) View.GONE
                            else {
                                // Example: totalRequest 10, counter 3, remainingRequest 5 gives
                                // rCounter 7, which coerceAtMost caps at 5, so the banner reads 5.
                                val rCounter =
                                    device.totalRequest!! - AppUtils.getCounter(currentActivity())
                                binding.tvRequestCounter.text = String.format(
                                    getString(R.string.textRemainingFreeRequestCnt),
                                    rCounter.coerceAtMost(
                                        device.remainingRequest!!
                                    ).toString()
                                )
                                View.VISIBLE
                            }
                        } else {
                            // Reached when the counter has reached totalRequest or the server
                            // reports no remaining requests, e.g. counter 10 of 10.
                            binding.tvRequestCounter.text =
                                getString(R.string.textFreeRequestOfTodayIsOver)
                            View.VISIBLE
                        }
                    } else View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                    binding.tvRequestCounter.text =
                        getString(R.string.textFreeRequestOfTodayIsOver)
                    View.VISIBLE
                }
            } else {
                binding.tvRequestCounter.text = getString(R.string.textFreeRequestOfTodayIsOver)
                View.VISIBLE
            }
    }

    private fun registerBackPressHandler() {
        // Registered with this activity as lifecycle owner, so the callback is removed
        // automatically when the activity is destroyed.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Restores the sound that onCreate may have muted before the premium redirect.
                    AppUtils.setSoundEnabled(currentActivity(), true)
                    finish()
                }
            })
    }

    /**
     * A tap that isDoubleClick reports as repeated is dropped before any branch runs.
     */
    private fun createClickListener() = View.OnClickListener { v ->
        if (AppUtils.isDoubleClick()) return@OnClickListener
        when (v) {
            binding.ivIcon2 -> {
                val intent = Intent(currentActivity(), SettingActivity::class.java)
                startActivity(intent)
            }

            // Both the premium icon and the free-request banner open the plans screen without
            // waiting for a result.
            binding.ivIcon1, binding.cvAction4 -> {
                launcher().launch(
                    Intent(
                        currentActivity(),
                        PremiumActivity::class.java
                    )
                )
            }

            // llAd opens the full history list; an OK result reloads the pager.
            binding.llAd -> {
                launcher().launchForResult(Intent(currentActivity(), HistoryActivity::class.java)) {
                    if (it.resultCode == Activity.RESULT_OK)
                        loadHistory()
                }
            }

            binding.cvAction1 -> {
                // Ask needs both the rated flag and a stored device. Otherwise, when online,
                // registerDevice(1) runs, and on success it sets both and clicks this card again
                // so AskActivity opens; when offline ensureInternetConnection shows the retry
                // dialog instead.
                if (AppUtils.getAppRated() && AppUtils.getRegisteredDevice(currentActivity()) != null) {
                    launcher().launchForResult(Intent(currentActivity(), AskActivity::class.java)) {
                        if (it.resultCode == Activity.RESULT_OK)
                            loadHistory()
                    }
                }
                else if (ensureInternetConnection()) registerDevice(1)
            }

            binding.cvAction3 -> {
                // Chat uses the same registration gate, passing 2 so a successful registration
                // re-clicks this card. Only the ADVANCE plan opens ChatActivity directly.
                if (AppUtils.getAppRated() && AppUtils.getRegisteredDevice(currentActivity()) != null) {
                    if (AppUtils.getCurrentPlan(currentActivity()) == MembershipType.ADVANCE.ordinal) {
                        val intent = Intent(currentActivity(), ChatActivity::class.java)
                        startActivity(intent)
                    } else {
                        // Other plans go to PremiumActivity first; on an OK result the plan is
                        // read again and ChatActivity opens only if it is now ADVANCE.
                        launcher().launchForResult(
                            Intent(
                                currentActivity(),
                                PremiumActivity::class.java
                            )
                        ) {
                            if (it.resultCode == Activity.RESULT_OK)
                                if (AppUtils.getCurrentPlan(currentActivity()) == MembershipType.ADVANCE.ordinal) {
                                    val intent = Intent(currentActivity(), ChatActivity::class.java)
                                    startActivity(intent)
                                }
                        }
                    }
                } else
                    if (ensureInternetConnection()) registerDevice(2)
            }

            // Opens the instruction screen without any registration or plan check.
            binding.cvAction2 -> {
                val intent = Intent(currentActivity(), ContextMenuInstructionActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * Shows device state and update information after rating the application.
     * Also triggers app update checks if needed.
     */
    private fun showServerStateAndUpdate() {
        // Nothing happens until the rated flag is set by a successful registration. serverState 1
        // takes precedence over canUserRequest 1; for example serverState 0 with canUserRequest 1
        // shows msgCanUserRequest, and 0 with 0 shows nothing.
        if (AppUtils.getAppRated()) {
            // A null serverState or canUserRequest throws at !!; the empty catch then skips the
            // dialog but still lets the banner refresh and update check below run.
            try {
                AppUtils.getRegisteredDevice(currentActivity())?.let {
                    val msg =
                        if (it.serverState!! == 1) getString(R.string.msgServerState)
                        else if (it.canUserRequest!! == 1) getString(R.string.msgCanUserRequest)
                        else ""

                    if (msg.isNotEmpty())
                        // The dialog cannot be cancelled and its only button finishes the
                        // activity, so the home screen cannot be used past it while either flag is
                        // 1.
                        AppUtils.showInfoDialog(
                            currentActivity(),
                            msg,
                            getString(R.string.textClose),
                            object : CustomAlertListener {
                                override fun onPositiveClick() {
                                    finish()
                                }
                            }).setCancelable(false)
                }
            } catch (_: Exception) {
            }

            updateFreeRequestText()
            // Starts an update check only if no update flow has begun yet.
            if (!updateInProgress) checkAppUpdate()
        }
    }

    /**
     * Observes network connectivity changes using ConnectivityLiveData.
     * Dismisses no internet dialog when connection is restored.
     * If app is not rated, retries purchase query when network returns.
     */
    private fun observeNetworkState() {
        // Observed with this activity as owner so the observer stops with its lifecycle. Only the
        // connected state acts: the no-internet dialog closes by itself, and an unrated app
        // retries the purchase query, which then re-registers.
        ConnectivityLiveData(currentActivity()).observe(this) { isConnected ->
            if (isConnected) {
                noInternetDialog?.dismiss()
                noInternetDialog = null
                if (!AppUtils.getAppRated()) queryActivePurchases()
            }
        }
    }

    private fun showUpdateSnackbar() {
        // Indefinite so the restart prompt stays until the user acts; installStateListener shows
        // it once a flexible download has finished.
        val snackbar = Snackbar.make(
            binding.root,
            resources.getString(R.string.textUpdateMessage),
            Snackbar.LENGTH_INDEFINITE
        )

        snackbar.setAction(resources.getString(R.string.textUpdateRestart)) {
            // completeUpdate installs the downloaded update and restarts the app; the listener is
            // then unregistered because no further install states are needed.
            updateManager!!.completeUpdate()
            updateManager!!.unregisterListener(installStateListener)
        }

        snackbar.setActionTextColor(Color.WHITE)
        snackbar.show()
    }

    /**
     * Creates a listener for purchase updates.
     * No action is taken on purchase updates.
     */
    private fun createPurchasesUpdatedListener() =
        PurchasesUpdatedListener { _, _ -> }

    /**
     * Queries active purchases (subscriptions) from the Play Billing client.
     * Updates local cached chat JSON and membership type.
     * Also triggers device registration if app is not rated.
     */
    private fun queryActivePurchases() {
        // Both catch branches fall back to the FREE plan, so a throwing billing client demotes the
        // local plan and re-registers just as an empty purchase list would.
        try {
            val params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()

            // The result code is ignored; an empty list is handled like having no subscription.
            billingClient.queryPurchasesAsync(params) { _, purchaseList ->
                val purchaseArray = JSONArray()
                var productId = ""
                // Only PURCHASED entries count, and each one is added to the JSON sent with
                // registration. The productId rule keeps advanced_membership once seen: basic then
                // advanced gives advanced, advanced then basic also gives advanced, and without
                // advanced the last product seen wins.
                purchaseList.forEach {
                    if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        it.products.forEach { p ->
                            if (productId != "advanced_membership") {
                                productId = p
                            }
                        }
                        purchaseArray.put(AppUtils.purchaseToJson(it))
                    }
                }
                val jsonString = purchaseArray.toString()
                // Saved before the plan check so registerDevice below sends the current purchase
                // list.
                AppUtils.setChatJson(jsonString)

                val plan = when (productId) {
                    "advanced_membership" -> MembershipType.ADVANCE.ordinal
                    "basic_membership" -> MembershipType.BASIC.ordinal
                    else -> MembershipType.FREE.ordinal
                }

                // A plan change clears the rated flag, which forces the registerDevice(0) call
                // below and closes the Ask and Chat gates until the server answers. The banner
                // refresh is posted with runOnUiThread because it touches views from this
                // callback.
                if (AppUtils.getCurrentPlan(currentActivity()) != plan) {
                    AppUtils.setAppRated(false)
                    AppUtils.saveCurrentPlan(currentActivity(), plan)
                    runOnUiThread { updateFreeRequestText() }
                }

                if (!AppUtils.getAppRated()) registerDevice(0)
            }
        } catch (e: Exception) {
            // Same fallback as an empty purchase list: the plan becomes FREE and registration
            // repeats if unrated.
            val plan = MembershipType.FREE.ordinal
            if (AppUtils.getCurrentPlan(currentActivity()) != plan) {
                AppUtils.setAppRated(false)
                AppUtils.saveCurrentPlan(currentActivity(), plan)
                runOnUiThread { updateFreeRequestText() }
            }

            if (!AppUtils.getAppRated()) registerDevice(0)
        } catch (_: Error) {
            // Errors, not only Exceptions, take the same FREE fallback.
            val plan = MembershipType.FREE.ordinal
            if (AppUtils.getCurrentPlan(currentActivity()) != plan) {
                AppUtils.setAppRated(false)
                AppUtils.saveCurrentPlan(currentActivity(), plan)
                runOnUiThread { updateFreeRequestText() }
            }

            if (!AppUtils.getAppRated()) registerDevice(0)
        }
    }

    /**
     * Loads chat history from local store and observes updates.
     * If empty, shows a random default QA; otherwise displays saved history.
     * Also shows or hides the ad view based on data availability.
     */
    private fun loadHistory() {
        // Observes the history flow for this activity's lifecycle; a null emission leaves the
        // pager and llAd untouched.
        viewModel().chatHistory().asLiveData().observe(this) { historyList ->
            if (historyList != null) {
                // An empty history shows one generated entry from getRandomMessage and
                // getPredefinedAnswer, timestamped now; llAd, which opens HistoryActivity, stays
                // hidden while only that entry is shown.
                binding.llAd.visibility = if (historyList.isEmpty()) {
                    val placeholderList = ArrayList<ChatHistoryItem>()
                    val msg = AppUtils.getRandomMessage(currentActivity())
                    placeholderList.add(
                        ChatHistoryItem(
                            msg,
                            AppUtils.getPredefinedAnswer(currentActivity(), msg),
                            System.currentTimeMillis()
                        )
                    )
                    // The jump to the first page is posted from the commit callback so it runs
                    // after the new items are laid out, not against the old list.
                    historyAdapter.submitList(placeholderList) {
                        binding.viewPager.post {
                            binding.viewPager.setCurrentItem(0)
                        }
                    }
                    View.GONE
                } else {
                    // Saved history replaces the generated entry, and the pager again returns to
                    // the first page after the list is committed.
                    historyAdapter.submitList(historyList) {
                        binding.viewPager.post {
                            binding.viewPager.setCurrentItem(0)
                        }
                    }
                    View.VISIBLE
                }
            }
        }
    }

    /**
     * Registers device to server.
     * @param fromButton 0: automatic, 1: Ask button, 2: Chat button
     */
    private fun registerDevice(fromButton: Int) {
        // Button calls show progress even when a request is already in flight; that request's
        // callbacks then clear it. Automatic calls (0) never show progress or toasts.
        if (fromButton > 0) historyCache.showProgress.set(true)
        if (registering) return

        registering = true

        // Sends device identifiers, versions, country, the current plan ordinal and the purchase
        // JSON saved by queryActivePurchases; the action name and the "0" argument are fixed
        // values.
        val call = ApiClient.apiService().registerDevice(
            AppUtils.getAppSignature(currentActivity()),
            packageName,
            "registerDevice",
            AppUtils.getAndroidId(currentActivity()),
            AppUtils.getAppVersionCode(currentActivity()),
            AppUtils.getSdkVersion(),
            AppUtils.getManufacturerName(),
            AppUtils.getDeviceModel(),
            AppUtils.getCountryIso(currentActivity()),
            "0",
            AppUtils.getCurrentPlan(currentActivity()).toString(),
            AppUtils.getChatJson()
        )

        call.enqueue(object : Callback<RegisterDeviceResponse> {
            override fun onFailure(call: Call<RegisterDeviceResponse>, t: Throwable) {
                // Cleared first so a later call can retry even if the activity is already gone.
                registering = false

                // UI work and toasts run only while the activity is still alive.
                if (!currentActivity().isFinishing && !currentActivity().isDestroyed) {
                    AppUtils.logWithClassName(
                        currentActivity(),
                        "registerDevice Fail = " + t.message
                    )
                    historyCache.showProgress.set(false)
                    if (fromButton == 1 || fromButton == 2)
                        Toast.makeText(
                            currentActivity(),
                            R.string.msg_something_wrong_try_again,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                }
            }

            override fun onResponse(
                call: Call<RegisterDeviceResponse>,
                response: Response<RegisterDeviceResponse>
            ) {
                registering = false

                if (!currentActivity().isFinishing && !currentActivity().isDestroyed) {
                    historyCache.showProgress.set(false)

                    val data = response.body()
                    if (response.isSuccessful && data != null) {
                        AppUtils.logWithClassName(
                            currentActivity(),
                            "registerDevice response = $data"
                        )

                        // Status 1 means the device was accepted: the body is stored, the rated
                        // flag set, and the state dialog and update check follow. For a button
                        // call the card is clicked again, which now passes the gate and opens Ask
                        // or Chat.
                        when (data.status) {
                            1 -> {
                                response.body()?.let {
                                    AppUtils.setAppRated(true)
                                    AppUtils.saveRegisteredDevice(currentActivity(), it)
                                    showServerStateAndUpdate()

                                    when (fromButton) {
                                        1 -> {
                                            AppUtils.setFirstClick(true)
                                            binding.cvAction1.callOnClick()
                                        }

                                        2 -> {
                                            AppUtils.setFirstClick(true)
                                            binding.cvAction3.callOnClick()
                                        }
                                        else -> {}
                                    }
                                } ?: run {
                                    if (fromButton > 0)
                                        Toast.makeText(
                                            currentActivity(),
                                            R.string.msg_something_wrong_try_again,
                                            Toast.LENGTH_SHORT
                                        )
                                            .show()
                                }
                            }

                            // Status 2 stores old-app state 2 and shows that dialog; nothing else
                            // in this screen changes.
                            2 -> {
                                AppUtils.setOldAppState(2)
                                AppUtils.showOldAppDialog(currentActivity())
                            }

                            else -> {
                                // Any other status shows the server's message for button calls,
                                // falling back to the generic string when it is null.
                                if (fromButton == 1 || fromButton == 2)
                                    Toast.makeText(
                                        currentActivity(),
                                        data.message ?: getString(R.string.msg_something_wrong_try_again),
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                            }
                        }
                    } else {
                        // HTTP errors or an empty body give only a generic toast, and only for
                        // button calls.
                        if (fromButton == 1 || fromButton == 2)
                            Toast.makeText(
                                currentActivity(),
                                R.string.msg_something_wrong_try_again,
                                Toast.LENGTH_SHORT
                            )
                                .show()
                    }
                }
            }
        })
    }

    /**
     * Starts the billing client connection to query purchases and product details.
     * Retries up to 5 times and sets ads-enabled flag based on connection state.
     */
    private fun startBillingConnection() {
        // Called again from the disconnect callback until the retry budget runs out.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // A successful setup enables ads and fetches prices and purchases; a failed setup
                // disables ads and, if unrated, registers right away with whatever plan is stored.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    AppUtils.setAdsEnabled(true)
                    queryProductDetails()   // get product details
                    queryActivePurchases()  // get purchased products
                } else {
                    AppUtils.setAdsEnabled(false)
                    if (!AppUtils.getAppRated()) registerDevice(0)
                }
            }

            override fun onBillingServiceDisconnected() {
                // Pre-increment: disconnects one to five reconnect, and the sixth sets ads off and
                // stops retrying.
                if (++connectionRetryCount <= 5) startBillingConnection()
                else AppUtils.setAdsEnabled(false)
            }
        })
    }

    /**
     * Queries available product details for subscriptions (basic & advanced).
     * Builds a map with productId -> offer details and saves locally as plan prices.
     */
    private fun queryProductDetails() {
        // Requests the two subscription ids that queryActivePurchases maps to BASIC and ADVANCE.
        val products = ArrayList<QueryProductDetailsParams.Product>()

        products.add(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("basic_membership")
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )

        products.add(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("advanced_membership")
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )

        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(products)
            .build()

        // The result code is ignored. The map is keyed by base plan id; each entry's baseId holds
        // the product id, its productId holds the base plan id, and price is the first pricing
        // phase's formatted text. Example: basic_membership with base plan monthly yields
        // prices[monthly] = {baseId: basic_membership, productId: monthly, price}. Two products
        // sharing a base plan id keep the later one.
        billingClient.queryProductDetailsAsync(params) { _, productDetailsList ->
            val prices: MutableMap<String, HashMap<String, String>> = HashMap()

            productDetailsList.forEach {
                // The !! assumes every returned subscription product carries offer details.
                it.subscriptionOfferDetails!!.forEach { offer ->
                    val priceInfo: HashMap<String, String> = HashMap()
                    priceInfo["baseId"] = it.productId
                    priceInfo["productId"] = offer.basePlanId
                    priceInfo["price"] = offer.pricingPhases.pricingPhaseList[0].formattedPrice
                    prices[offer.basePlanId] = priceInfo
                }
            }

            // The whole map is saved in one call after every product has been processed.
            AppUtils.savePlanPrices(currentActivity(), prices)
        }
    }

    /**
     * Checks Google Play for available app updates.
     * If available, starts the flexible or immediate update flow depending on the registered device's update state.
     */
    private fun checkAppUpdate() {
        updateManager = AppUpdateManagerFactory.create(currentActivity())
        // Defaults to a flexible update; a stored device with appUpdateState 1 switches to an
        // immediate one with its own request code.
        var updateType = AppUpdateType.FLEXIBLE
        var requestCode = REQUEST_CODE_FLEXIBLE_UPDATE

        AppUtils.getRegisteredDevice(currentActivity())?.let {
            if (it.appUpdateState!! == 1) {
                updateType = AppUpdateType.IMMEDIATE
                requestCode = REQUEST_CODE_IMMEDIATE_UPDATE
            }
        }

        // The flow starts only when Play reports UPDATE_AVAILABLE; the install listener is
        // registered and updateInProgress set only after the flow started without throwing.
        val updateInfoTask = updateManager!!.appUpdateInfo
        updateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                try {
                    updateManager!!.startUpdateFlowForResult(
                        appUpdateInfo,
                        updateType,
                        currentActivity(),
                        requestCode
                    )
                    updateManager!!.registerListener(installStateListener)
                    updateInProgress = true
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Kept as a property so the same instance is registered in checkAppUpdate and unregistered by
     * the snackbar action; only the DOWNLOADED state acts.
     */
    private val installStateListener = InstallStateUpdatedListener { installState: InstallState ->
        if (installState.installStatus() == InstallStatus.DOWNLOADED) showUpdateSnackbar()
    }

    /**
     * Shows a dialog to guide the user to retry or close if no internet is available.
     * Prevents duplicate dialogs from being shown.
     */
    private fun ensureInternetConnection(): Boolean {
        // Returns true at once when online. Offline, it builds the dialog only if none exists, so
        // repeated taps do not stack dialogs, and returns false so the caller skips registration.
        return if (AppUtils.isNetworkAvailable(currentActivity())) true
        else {
            if (noInternetDialog == null) {
                val alertBinding = AlertDialogBinding.inflate(currentActivity().layoutInflater)
                noInternetDialog = Dialog(currentActivity())
                noInternetDialog!!.apply {
                    // The dialog cannot be closed by touch or back; only its buttons or the
                    // connectivity observer dismiss it.
                    setCanceledOnTouchOutside(false)
                    setCancelable(false)
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    setContentView(alertBinding.root)
                    window!!.setBackgroundDrawableResource(android.R.color.transparent)
                    alertBinding.apply {
                        ivIcon.setImageResource(R.drawable.ic_no_internet)
                        tvMsg.text = getString(R.string.msg_connect_to_internet)
                        tvPositive.text = getString(R.string.textRetry)
                        tvNegative.text = getString(R.string.textClose)
                        cardLeft.visibility = View.VISIBLE
                        // The listener gets this activity so it can dismiss and clear
                        // noInternetDialog.
                        clickListener = NoInternetClickListener(alertBinding, this@HomeActivity)
                    }
                    AppUtils.dimDialogBackground(this)
                    show()
                }
            }
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the immediate request code matters: any result other than OK starts the check
        // again, so the immediate update is offered once more while Play still reports it
        // available.
        if (requestCode == REQUEST_CODE_IMMEDIATE_UPDATE)
            if (resultCode != Activity.RESULT_OK) checkAppUpdate()
    }

    /**
     * Listener for no-internet dialog button actions.
     * Handles retry when internet is available and close when dialog dismissed.
     */
    class NoInternetClickListener(
        private val alertBinding: AlertDialogBinding,
        private val homeActivity: HomeActivity
    ) : View.OnClickListener {
        /**
         * A nested class given the activity explicitly; it reads and clears the activity's private
         * noInternetDialog directly.
         */
        override fun onClick(v: View) {
            if (AppUtils.isDoubleClick()) return
            when (v) {
                // cardLeft closes the dialog unconditionally.
                alertBinding.cardLeft -> {
                    homeActivity.noInternetDialog!!.dismiss()
                    homeActivity.noInternetDialog = null
                }

                // cardRight closes it only if the network is back; otherwise the dialog stays open
                // and the tap does nothing else.
                alertBinding.cardRight ->
                    if (AppUtils.isNetworkAvailable(homeActivity.currentActivity())) {
                        homeActivity.noInternetDialog!!.dismiss()
                        homeActivity.noInternetDialog = null
                    }
            }
        }
    }
}
