/*
 * Runs a one-question AI screen: the user types or dictates a question, the activity sends it to
 * an OpenAI-compatible host through either the chat or the completion endpoint, shows the answer
 * and may speak it, reports token usage to the app's backend and stores the pair in a local
 * history table. At creation it resets the daily request counter, connects Play Billing to work
 * out the membership plan from active subscriptions, and registers the device with the backend
 * whenever connectivity returns. The plan (free, basic or advanced) selects a Plan block from the
 * stored registration response, and that block sets the input length limit and the generation
 * parameters. Registration must succeed and store its data first: checkServerState then builds the
 * client, and until that data exists sendMsg only starts a registration.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.Window
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import utils.AppUtils
import utils.CallbackHelper
import utils.MembershipType
import viewmodel.ChatHistoryStore
import viewmodel.ChatViewModel
import com.aallam.openai.api.chat.ChatCompletionRequest
import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.chat.ChatRole
import com.aallam.openai.api.completion.CompletionRequest
import com.aallam.openai.api.http.Timeout
import com.aallam.openai.api.model.ModelId
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import base.BaseActivity
import org.json.JSONArray
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.google.android.play.core.install.InstallStateUpdatedListener
import connectivity.ConnectivityLiveData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import history.ChatHistoryItem
import app.ui.binding.AlertDialogBinding
import app.ui.binding.AskActivityBinding
import listeners.CustomAlertListener
import com.aallam.openai.client.OpenAI
import com.aallam.openai.client.OpenAIConfig
import com.aallam.openai.client.OpenAIHost
import api.ApiClient
import app.data.Plan
import app.data.RegisterDeviceResponse
import java.util.Locale
import kotlin.time.Duration.Companion.seconds

class AskActivity : BaseActivity() {
    lateinit var binding: AskActivityBinding
    /**
     * Created in onCreate, stopped in onPause and shut down in onDestroy; callers use safe calls
     * so a missing engine is skipped.
     */
    private var textToSpeech: TextToSpeech? = null
    /**
     * Assigned only by checkServerState after the stored registration data is found; sendMsg uses
     * it only on the path that has already checked for that same stored data.
     */
    var openAiClient: OpenAI? = null
        private set
    /**
     * The no-internet dialog while it is shown; keeping the reference stops repeated offline taps
     * from stacking dialogs, and observeConnection dismisses and clears it when the connection
     * returns.
     */
    private var dialog: Dialog? = null
    /**
     * Counts billing disconnects and is never reset, so across this activity's lifetime there are
     * at most five reconnect attempts.
     */
    var billingRetryCount = 0
    private lateinit var billingClient: BillingClient
    /**
     * Counts answers received on a paid plan since the last purchase re-query; sendRequestDone
     * uses it to re-query on every third answer.
     */
    private var purchaseCheckCount = 0
    /**
     * Counts taps on the "new question" card; the interstitial shows when the count is odd before
     * incrementing, so on the 2nd, 4th, 6th tap and so on.
     */
    var questionCount = 0
    /**
     * Stops overlapping registerDevice calls; both network callbacks clear it first, even when the
     * activity is finishing.
     */
    private var isRegistering = false
    private var appUpdateManager: AppUpdateManager? = null
    var inputState = ChatViewModel()
        private set
    /**
     * Drives the progress overlay bound in layoutProgress; only user-started registrations turn it
     * on.
     */
    val registerState = ChatHistoryStore()
    /**
     * The stored registration response as last loaded by loadPlanConfig; sendMsg reads
     * totalRequest, remainingRequest and aiModel from it.
     */
    private var serverData = RegisterDeviceResponse()
    /**
     * The request-plan block from serverData that matches the current membership, chosen in
     * loadPlanConfig.
     */
    private var planConfig = Plan()
    private val productDetails = ArrayList<ProductDetails>()
    private var isEnabled = true
    /**
     * True between onResume and onPause; an answer that arrives while the screen is paused is
     * shown but not spoken.
     */
    private var isResumed = true
    /**
     * Request codes for the update flow; onActivityResult reacts only to the immediate one.
     */
    private val immediateUpdateCode = 909
    private val flexibleUpdateCode = 910

    /**
     * A declined or failed immediate update (result not RESULT_OK) restarts checkAppUpdate, so the
     * required update flow appears again each time it is dismissed; flexible update results are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == immediateUpdateCode) {
            if (resultCode != RESULT_OK) {
                checkAppUpdate()
            }
        }
    }

    /**
     * Order matters here: binding variables are set before any view is touched, the daily counter
     * is reset before the first request can be checked, and the billing client is built before
     * connectBilling uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AskActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.viewModel = inputState
        binding.layoutProgress.viewModel = registerState
        binding.clickListener = createClickListener()
        binding.longClickListener = createLongClickListener()
        binding.textWatcher = createTextWatcher()

        // Reset the daily counter when the saved date is not today
        if (AppUtils.getCounterDate(activityRef()) != AppUtils.getCurrentDate()) {
            // A non-empty stored date with a positive counter means requests were made on an
            // earlier day, so markFirstTimeDone is recorded before the counter goes back to 0; on
            // a first launch the date is empty, so only today's date and a zero counter are saved.
            if (AppUtils.getCounterDate(activityRef()).isNotEmpty() && AppUtils.getCounter(
                    activityRef()
                ) > 0
            ) {
                AppUtils.markFirstTimeDone(activityRef())
            }
            AppUtils.saveCounterDate(activityRef(), AppUtils.getCurrentDate())
            AppUtils.saveCounter(activityRef(), 0)
        }

        showInitialState()
        // Purchase updates from this client go to createBillingListener, which acknowledges
        // completed purchases.
        billingClient = BillingClient.newBuilder(this).setListener(createBillingListener()).enablePendingPurchases().build()
        connectBilling()
        registerBackHandler()

        // The init callback sets the device's default locale and neutral pitch and speech rate
        // (1f) on the engine; the status argument is not examined.
        textToSpeech = TextToSpeech(activityRef()) { status: Int ->
            if (textToSpeech != null) {
                textToSpeech?.language = Locale.getDefault()
                textToSpeech?.setPitch(1f)
                textToSpeech?.setSpeechRate(1f)
            }
        }

        // Connectivity observation may trigger a silent registration, while checkServerState
        // builds the AI client only if a registration has already been stored.
        observeConnection()
        checkServerState()
        updateSpeakIcon()

        // Two entry modes: "ques"/"ans" extras open directly in the answered state with that
        // exchange shown, while EXTRA_TEXT only pre-fills the input with the cursor at the end;
        // registerBackHandler skips the interstitial for the EXTRA_TEXT case.
        if (intent.hasExtra("ques")) {
            binding.apply {
                tvChatQues.text = intent.getStringExtra("ques")
                tvChatAns.text = intent.getStringExtra("ans")
                svAuto.visibility = View.GONE
                rlChatQues.visibility = View.VISIBLE
                rlMessage.visibility = View.VISIBLE
                llBottomButton.visibility = View.VISIBLE
                cvEnterText.visibility = View.GONE
                rlChatAnsAuto.visibility = View.VISIBLE
                svAuto.visibility = View.GONE
            }
        } else if (intent.hasExtra(Intent.EXTRA_TEXT)) {
            binding.editText.setText(intent.getStringExtra(Intent.EXTRA_TEXT).toString())
            binding.editText.setSelection(binding.editText.text!!.length)
            binding.editText.requestFocus()
        }

        // Posted so it runs after onCreate returns, which makes the button state reflect any text
        // pre-filled above.
        binding.editText.post { updateSendButton() }
        CallbackHelper.register(activityRef()) {}
    }

    private fun updateSendButton() {
        // The bound flag is true only when the input has non-whitespace text; for example "   "
        // gives false.
        inputState.loading.set(!binding.editText.text.toString().isBlank())
    }

    private fun updateSpeakIcon() {
        // The icon mirrors the stored speech setting that the ivOption5 click toggles.
        binding.ivOption5.setImageResource(
            if (AppUtils.getCanSpeak(activityRef()))
                R.drawable.ic_speak
            else
                R.drawable.ic_speak_disable
        )
    }

    /**
     * Chooses the update type from the stored registration: appUpdateState 1 forces IMMEDIATE with
     * request code 909, and anything else, or no stored data, uses FLEXIBLE with 910. The flow
     * starts only when Play reports UPDATE_AVAILABLE, and the install listener is registered so a
     * finished flexible download can prompt for a restart.
     */
    private fun checkAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(activityRef())
        var type = AppUpdateType.FLEXIBLE
        var updateCode = flexibleUpdateCode
        val data = AppUtils.getRegisteredDevice(activityRef())
        if (data != null) {
            if (data.appUpdateState!! == 1) {
                type = AppUpdateType.IMMEDIATE
                updateCode = immediateUpdateCode
            }
        }
        appUpdateManager!!.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                try {
                    appUpdateManager!!.startUpdateFlowForResult(
                        appUpdateInfo, type, activityRef(), updateCode
                    )
                    appUpdateManager!!.registerListener(installListener)
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Shows the restart prompt once a flexible update has finished downloading.
     */
    private val installListener = InstallStateUpdatedListener { installState ->
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar()
        }
    }

    /**
     * The snackbar stays until its action is tapped; the action installs the downloaded update
     * through completeUpdate and then removes installListener.
     */
    private fun showUpdateSnackbar() {
        val snackbar = Snackbar.make(
            binding.root, resources.getString(R.string.textUpdateMessage), Snackbar.LENGTH_INDEFINITE
        )
            .setAction(resources.getString(R.string.textUpdateRestart)) {
                appUpdateManager!!.completeUpdate()
                appUpdateManager!!.unregisterListener(installListener)
            }
        // Opaque white (ARGB 0xFFFFFFFF) for the action text.
        snackbar.setActionTextColor(0xFFFFFFFF.toInt())
        snackbar.show()
    }

    private fun connectBilling() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // A successful setup turns on the ads flag and starts both queries; any other
                // setup result turns it off without retrying.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    AppUtils.setAdsEnabled(true)
                    queryProductDetails()
                    queryPurchases()
                } else {
                    AppUtils.setAdsEnabled(false)
                }
            }

            override fun onBillingServiceDisconnected() {
                // Retry the connection up to five times
                billingRetryCount++
                if (billingRetryCount <= 5) {
                    connectBilling()
                } else {
                    AppUtils.setAdsEnabled(false)
                }
            }
        })
    }

    /**
     * Looks up the two subscription products and saves, for every offer, a map keyed by its
     * basePlanId. In each entry "baseId" holds the product id, "productId" holds the base plan id
     * and "price" holds the formatted price of the first pricing phase. Base plan ids shared by
     * both products overwrite each other in the map.
     */
    private fun queryProductDetails() {
        // Cleared first so repeated setups do not collect duplicate ProductDetails.
        productDetails.clear()
        val productList = ArrayList<QueryProductDetailsParams.Product>()
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("basic_membership").setProductType(BillingClient.ProductType.SUBS).build())
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("advanced_membership").setProductType(BillingClient.ProductType.SUBS).build())
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build()

        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { _, productDetailsList ->
            val priceMap = HashMap<String, Any>()
            for (productDetail in productDetailsList) {
                productDetails.add(productDetail)

                for (offerDetail in productDetail.subscriptionOfferDetails!!) {
                    val details = HashMap<String, String>()
                    details["baseId"] = productDetail.productId
                    details["productId"] = offerDetail.basePlanId
                    // Only the first pricing phase is recorded, so later phases of a multi-phase
                    // offer are not saved.
                    details["price"] = offerDetail.pricingPhases.pricingPhaseList[0].formattedPrice
                    priceMap[offerDetail.basePlanId] = details
                }
            }
            AppUtils.savePlanPrices(activityRef(), priceMap)
        }
    }

    private fun createClickListener(): View.OnClickListener {
        // One listener serves every bound view and dispatches on view identity; the isDoubleClick
        // guard drops taps that come too close together before any branch runs.
        return View.OnClickListener { view: View? ->
            if (AppUtils.isDoubleClick()) {
                return@OnClickListener
            }
            if (view == binding.ivOption1) {
                onBackPressedDispatcher.onBackPressed()
            } else if (view == binding.ivOption5) {
                // Speech already playing is stopped before the stored setting is flipped, so
                // turning sound off silences the current answer at once.
                textToSpeech?.stop()
                AppUtils.setSoundEnabled(activityRef(), !AppUtils.getCanSpeak(activityRef()))
                updateSpeakIcon()
            } else if (view == binding.ivOption3) {
                launcher.launch(Intent(activityRef(), PremiumActivity::class.java))
            } else if (view == binding.ivOption2) {
                AppUtils.hideKeyboard(activityRef())
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.textSpeakToText))
                try {
                    // Free-form recognition in the device locale; the catch covers a launch
                    // failure such as no recognizer being available and shows its message in a
                    // toast.
                    launcher.launchForResult(intent) { result ->
                        if (result.resultCode == RESULT_OK && result.data != null) {
                            // The recognizer returns candidates best-first, so only the top one
                            // replaces the input text.
                            val results = result.data!!.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)!!
                            binding.editText.setText(results[0])
                            binding.editText.setSelection(binding.editText.text!!.length)
                        }
                    }
                } catch (e: Exception) {
                    Toast.makeText(activityRef(), e.localizedMessage!!, Toast.LENGTH_SHORT).show()
                }
                binding.ivOption2.performHapticFeedback(
                    HapticFeedbackConstants.CONFIRM,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                )
            } else if (view == binding.ivOption4) {
                sendMsg()
            } else if (view == binding.cardLeft) {
                // Starts a new question: the interstitial shows on odd counts, speech stops and
                // the layout returns to the input state.
                if (questionCount % 2 == 1) {
                    AppUtils.showInterstitial(activityRef())
                }
                questionCount++
                textToSpeech?.stop()
                binding.svAuto.visibility = View.GONE
                showInitialState()
            } else if (view == binding.cardRight) {
                textToSpeech?.stop()
                // Continuing the conversation needs the advanced plan. With it, the current
                // question and answer pass to ChatActivity and this screen finishes. Without it,
                // the premium screen opens and the hand-off runs only if that screen returns
                // RESULT_OK and the stored plan has become advanced.
                if (AppUtils.getCurrentPlan(activityRef()) == MembershipType.ADVANCE.ordinal) {
                    val intent = Intent(activityRef(), ChatActivity::class.java)
                    intent.putExtra("ques", binding.tvChatQues.text.toString())
                    intent.putExtra("ans", binding.tvChatAns.text.toString())
                    startActivity(intent)
                    finish()
                } else {
                    launcher.launchForResult(Intent(activityRef(), PremiumActivity::class.java)) { result ->
                        if (result.resultCode == RESULT_OK) {
                            if (AppUtils.getCurrentPlan(activityRef()) == MembershipType.ADVANCE.ordinal) {
                                val intent = Intent(activityRef(), ChatActivity::class.java)
                                intent.putExtra("ques", binding.tvChatQues.text.toString())
                                intent.putExtra("ans", binding.tvChatAns.text.toString())
                                startActivity(intent)
                                finish()
                            }
                        }
                    }
                }
            } else if (view is AppCompatTextView) {
                binding.editText.setText(view.text.toString())
                binding.editText.setSelection(binding.editText.text!!.length)
            }
        }
    }

    private fun createLongClickListener(): View.OnLongClickListener {
        // Long-pressing the answer copies it to the clipboard under the app name as the label; the
        // listener always returns true, so the long press never falls through to a click.
        return View.OnLongClickListener { view: View? ->
            if (AppUtils.isDoubleClick()) {
                return@OnLongClickListener true
            }
            if (view == binding.rlMessage) {
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText(
                    getString(R.string.app_name), binding.tvChatAns.text.toString()
                )
                clipboard.setPrimaryClip(clip)
                binding.rlMessage.performHapticFeedback(
                    HapticFeedbackConstants.CONFIRM,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                )
                Toast.makeText(
                    activityRef(), R.string.msgCopied, Toast.LENGTH_SHORT
                ).show()
            }
            return@OnLongClickListener true
        }
    }

    private fun createBillingListener(): PurchasesUpdatedListener {
        // Only a successful update with a purchase list is processed; cancelled or failed
        // purchases are ignored here.
        return PurchasesUpdatedListener { billingResult: BillingResult, purchases: MutableList<Purchase>? ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (purchase in purchases) {
                    acknowledgePurchase(purchase)
                }
            }
        }
    }

    private fun createAcknowledgeListener(): AcknowledgePurchaseResponseListener {
        // The acknowledgement result is not examined; queryPurchases re-reads the plan whether or
        // not it succeeded.
        return AcknowledgePurchaseResponseListener { }
    }

    /**
     * Rebuilds the membership plan from active subscriptions. Only PURCHASED entries count, and
     * each one is also stored as JSON through setChatJson, which registerDevice later sends. The
     * chosen id sticks once it is "advanced_membership" and otherwise takes the last product id
     * seen: [basic, advanced] and [advanced, basic] both give ADVANCE, [basic] gives BASIC, and
     * none gives FREE.
     */
    private fun queryPurchases() {
        try {
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
            ) { _, list ->
                val jsonArray = JSONArray()
                var membership = ""
                for (purchase in list) {
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        for (id in purchase.products) {
                            if (membership != "advanced_membership") {
                                membership = id
                            }
                        }
                        jsonArray.put(AppUtils.purchaseToJson(purchase))
                    }
                }
                AppUtils.setChatJson(jsonArray.toString())

                val newPlan = when (membership) {
                    "advanced_membership" -> MembershipType.ADVANCE.ordinal
                    "basic_membership" -> MembershipType.BASIC.ordinal
                    else -> MembershipType.FREE.ordinal
                }

                // Only a real plan change saves and reloads the config; runOnUiThread keeps
                // loadPlanConfig's input-filter change on the main thread whichever thread the
                // callback uses.
                if (AppUtils.getCurrentPlan(activityRef()) != newPlan) {
                    AppUtils.saveCurrentPlan(activityRef(), newPlan)
                    runOnUiThread {
                        loadPlanConfig()
                    }
                }
            }
        } catch (_: Exception) {
            if (AppUtils.getCurrentPlan(activityRef()) != MembershipType.FREE.ordinal) {
                AppUtils.saveCurrentPlan(activityRef(), MembershipType.FREE.ordinal)
                runOnUiThread {
                    loadPlanConfig()
                }
            }
        }
    }

    /**
     * Only completed purchases that are not yet acknowledged are acknowledged. The plan is
     * re-queried right away, without waiting for the acknowledgement, because the purchase state
     * alone decides the plan.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                billingClient.acknowledgePurchase(acknowledgeParams, createAcknowledgeListener())
                queryPurchases()
            }
        }
    }

    private fun createTextWatcher(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            /**
             * Every edit recomputes the send-button state.
             */
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {updateSendButton()}
            override fun afterTextChanged(s: Editable?) {}
        }
    }

    /**
     * Input mode: the question and answer areas, progress and bottom buttons are hidden, and the
     * input card and svAuto are shown.
     */
    private fun showInitialState() {
        binding.apply {
            rlChatQues.visibility = View.GONE
            rlChatProgress.visibility = View.GONE
            rlMessage.visibility = View.GONE
            llBottomButton.visibility = View.GONE
            cvEnterText.visibility = View.VISIBLE
            rlChatAnsAuto.visibility = View.GONE
            svAuto.visibility = View.VISIBLE
        }
    }

    private fun registerBackHandler() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The interstitial is skipped when the screen was opened with shared EXTRA_TEXT.
                if (!intent.hasExtra(Intent.EXTRA_TEXT)) AppUtils.showInterstitial(activityRef())
                finish()
            }
        })
    }

    /**
     * Disables send and voice input while a request is in flight so a second question cannot
     * start; hideLoading undoes exactly these three changes.
     */
    private fun showLoading() {
        binding.apply {
            ivOption4.isEnabled = false
            ivOption2.isEnabled = false
            rlChatProgress.visibility = View.VISIBLE
        }
    }

    private fun hideLoading() {
        binding.apply {
            ivOption4.isEnabled = true
            ivOption2.isEnabled = true
            rlChatProgress.visibility = View.GONE
        }
    }

    /**
     * Does nothing without stored registration data. Otherwise it picks the request-plan block for
     * the current membership, and that block must be present. The input is capped at four
     * characters per prompt token: promtTokens "500" allows 2000 characters. A missing or
     * non-numeric value leaves the existing filter as it was.
     */
    fun loadPlanConfig() {
        serverData = AppUtils.getRegisteredDevice(activityRef()) ?: return
        planConfig = when (AppUtils.getCurrentPlan(activityRef())) {
            MembershipType.ADVANCE.ordinal -> serverData.data!!.requestPlans!!.advance!!
            MembershipType.BASIC.ordinal -> serverData.data!!.requestPlans!!.basic!!
            else -> serverData.data!!.requestPlans!!.free!!
        }
        try {
            // Roughly four characters per token
            binding.editText.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(planConfig.promtTokens!!.toInt() * 4)
            )
        } catch (_: Exception) {
        }
        AppUtils.applyPlanSettings(activityRef())
    }

    /**
     * The single exit of a question, reached from both callbacks of the usage report. It shows the
     * answer, or msgAnsNotFound when it is empty, and speaks a non-empty answer only while resumed
     * with sound on; QUEUE_FLUSH cuts off any earlier answer. setResult(RESULT_OK) tells a caller
     * waiting for a result that a question was answered.
     */
    fun sendRequestDone(ans: String) {
        AppUtils.hideKeyboard(activityRef())
        setResult(RESULT_OK)
        hideLoading()
        binding.cvEnterText.visibility = View.GONE
        binding.llBottomButton.visibility = View.VISIBLE
        binding.rlMessage.visibility = View.VISIBLE
        binding.tvChatAns.text = if (ans.isEmpty()) getString(R.string.msgAnsNotFound) else ans
        if (isResumed && AppUtils.getCanSpeak(activityRef()) && ans.isNotEmpty()) {
            textToSpeech?.speak(ans, TextToSpeech.QUEUE_FLUSH, null, activityRef().hashCode().toString())
        }
        // Paid plans re-check purchases every third answer
        if (AppUtils.getCurrentPlan(activityRef()) != MembershipType.FREE.ordinal) {
            // Counts 0, 1, 2 across answers, so the third answer on a paid plan resets the count
            // and re-queries purchases; on the free plan the count stays 0.
            if (purchaseCheckCount >= 2) {
                purchaseCheckCount = 0
                queryPurchases()
            } else {
                purchaseCheckCount++
            }
        } else {
            purchaseCheckCount = 0
        }

        // The displayed texts are read here on the main thread, so the stored answer is the
        // placeholder message when the real answer was empty.
        val question = binding.tvChatQues.text.toString()
        val answer = binding.tvChatAns.text.toString()
        lifecycleScope.launch(Dispatchers.Default) {
            val chatHistoryItems = database.askChatDao().getAll()
            val chatHistoryItem = ChatHistoryItem(question, answer, System.currentTimeMillis())

            // Only an exact repeat of the first row getAll returns is skipped; a repeat of any
            // other stored pair is inserted again.
            val isUnique = if (chatHistoryItems.isNotEmpty()) {
                val repeatedChat = chatHistoryItems[0]
                !(repeatedChat.question == chatHistoryItem.question && repeatedChat.answer == chatHistoryItem.answer)
            } else {
                true
            }

            if (isUnique) database.askChatDao().insert(chatHistoryItem)
        }
    }

    private fun observeConnection() {
        val connectionLiveData: LiveData<Boolean> = ConnectivityLiveData(activityRef())
        // Each connected emission closes the offline dialog. It also starts a silent registration
        // (status 0) while getAppRated is false; isRegistering keeps repeated emissions from
        // overlapping.
        connectionLiveData.observe(this) { isConnected ->
            if (isConnected) {
                dialog?.dismiss()
                dialog = null
                if (!AppUtils.getAppRated()) {
                    registerDevice()
                }
            }
        }
    }

    /**
     * Three paths: offline shows one retry dialog, online without stored registration starts a
     * user-visible registerDevice(1) that clicks send again on success, and online with
     * registration runs the plan gate and then the request.
     */
    private fun sendMsg() {
        AppUtils.logWithClassName(activityRef(), "Utility.getCounter(mActivity) = ${AppUtils.getCounter(activityRef())}")
        AppUtils.hideKeyboard(activityRef())
        val isNetworkAvailable = AppUtils.isNetworkAvailable(
            activityRef()
        )
        if (!isNetworkAvailable) {
            if (dialog == null) {
                val bind: AlertDialogBinding = AlertDialogBinding.inflate(
                    activityRef().layoutInflater
                )
                dialog = Dialog(activityRef())
                dialog!!.setCanceledOnTouchOutside(false)
                dialog!!.setCancelable(false)
                dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog!!.setContentView(bind.root)
                dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                bind.ivIcon.setImageResource(R.drawable.ic_no_internet)
                bind.tvMsg.text = getString(R.string.msg_connect_to_internet)
                bind.tvPositive.text = getString(R.string.textRetry)
                bind.tvNegative.text = getString(R.string.textClose)
                bind.cardLeft.visibility = View.VISIBLE

                // Close always dismisses the dialog; Retry dismisses it only once the network is
                // back and does not resend the question.
                bind.clickListener = object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (AppUtils.isDoubleClick()) {
                            return
                        }
                        if (view == bind.cardLeft) {
                            dialog!!.dismiss()
                            dialog = null
                        } else if (view == bind.cardRight && AppUtils.isNetworkAvailable(activityRef())) {
                            dialog!!.dismiss()
                            dialog = null
                        }
                    }
                }

                AppUtils.dimDialogBackground(dialog!!)
                dialog!!.show()
            }
        } else {
            if (AppUtils.getAppRated() && AppUtils.getRegisteredDevice(activityRef()) != null) {
                val isFirstTime = run {
                    if (AppUtils.getCurrentPlan(activityRef()) == MembershipType.FREE.ordinal) {
                        // Free plan gate: a request is allowed while the local counter is below
                        // totalRequest and the server still reports remaining requests. With total
                        // 5, counter 1 and remaining 4 the request goes ahead and, with the ads
                        // flag on, the premium screen also opens. Counter 5 or remaining 0 blocks
                        // the request, opens premium and shows the daily-limit toast.
                        if (AppUtils.getCounter(activityRef()) < serverData.totalRequest!! && serverData.remainingRequest!! > 0) {
                            if ((AppUtils.getCounter(activityRef()) == 1 || serverData.remainingRequest!! == serverData.totalRequest!! - 1) && AppUtils.getAdsEnabled()) {
                                startActivity(Intent(activityRef(), PremiumActivity::class.java))
                            }

                            true
                        } else {
                            AppUtils.markFirstTimeDone(activityRef())
                            startActivity(Intent(activityRef(), PremiumActivity::class.java))
                            Toast.makeText(activityRef(), R.string.msgToastDailyLimitOver, Toast.LENGTH_SHORT
                            ).show()
                            false
                        }
                    } else {
                        true
                    }
                }
                if (isFirstTime) {
                    // The question is moved from the input to the question view before any reply
                    // exists, and the input is cleared.
                    val message = binding.editText.text.toString().trim()
                    binding.rlChatAnsAuto.visibility = View.VISIBLE
                    binding.svAuto.visibility = View.GONE
                    binding.rlChatQues.visibility = View.VISIBLE
                    binding.tvChatQues.text = message
                    binding.editText.text?.clear()

                    // The reply map must contain a Boolean "isAuto" and a String "autoMsg", or
                    // these casts throw. When no auto reply applies, a non-empty predefined answer
                    // is used instead, and either one skips the network call below.
                    val autoReplies = AppUtils.getAutoReplies(activityRef(), message)
                    var isAuto = autoReplies["isAuto"] as Boolean
                    var autoMsg = autoReplies["autoMsg"] as String
                    if (!isAuto) {
                        val predefinedAnswer = AppUtils.getPredefinedAnswer(activityRef(), message)
                        if (predefinedAnswer.isNotEmpty()) {
                            isAuto = true
                            autoMsg = predefinedAnswer
                        }
                    }

                    // The answer budget is the plan's maxTokens minus about one token per four
                    // characters of the question: 1000 and a 200-character question give 950. Each
                    // parameter below keeps its default (16, 1.0, 0.0, 0.0, 1.0) if the plan value
                    // is missing or not numeric.
                    var maxTokens = 16
                    try {
                        maxTokens = planConfig.maxTokens!!.toInt() - (message.length / 4)
                    } catch (_: Exception) {
                    }
                    var temperature = 1.000
                    try {
                        temperature = planConfig.temperature!!.toDouble()
                    } catch (_: Exception) {
                    }
                    var frequencyPenalty = 0.000
                    try {
                        frequencyPenalty = planConfig.frequencyPenalty!!.toDouble()
                    } catch (_: Exception) {
                    }
                    var presencePenalty = 0.000
                    try {
                        presencePenalty = planConfig.presencePenalty!!.toDouble()
                    } catch (_: Exception) {
                    }
                    var topP = 1.000
                    try {
                        topP = planConfig.topP!!.toDouble()
                    } catch (_: Exception) {
                    }
                    AppUtils.logWithClassName(activityRef(),
                        "maxTokens = $maxTokens" +
                                "\ntemperature = $temperature" +
                                "\nfrequencyPenalty = $frequencyPenalty" +
                                "\npresencePenalty = $presencePenalty" +
                                "\ntopP = $topP"
                    )

                    // Only the exact model name "gpt-3.5-turbo", ignoring case, uses the chat
                    // endpoint; any other name is sent as a plain completion prompt. The request
                    // is held untyped and cast back later using the same flag.
                    val isChatModel = serverData.aiModel!!.equals("gpt-3.5-turbo", ignoreCase = true)
                    val chatRequest = if (isChatModel) {
                        val chatMessages = ArrayList<ChatMessage>()
                        chatMessages.add(ChatMessage(ChatRole.User, message, AppUtils.getAndroidId(activityRef()), null))
                        ChatCompletionRequest(
                            model = ModelId(serverData.aiModel!!),
                            messages = chatMessages,
                            temperature = temperature,
                            topP = topP,
                            maxTokens = maxTokens,
                            presencePenalty = presencePenalty,
                            frequencyPenalty = frequencyPenalty
                        )
                    } else {
                        CompletionRequest(
                            model = ModelId(serverData.aiModel!!),
                            prompt = message,
                            maxTokens = maxTokens,
                            temperature = temperature,
                            topP = topP,
                            presencePenalty = presencePenalty,
                            frequencyPenalty = frequencyPenalty,
                            user = AppUtils.getAndroidId(activityRef())
                        )
                    }

                    showLoading()

                    // The network call runs off the main thread. Several choices are joined with a
                    // blank line, each cleaned by removeSpecialChars. On any failure the answer
                    // stays empty and the token count stays 0; statusApiKey becomes 1 only when
                    // the cause's message contains "invalid_api_key".
                    lifecycleScope.launch(Dispatchers.Default) {
                        var statusApiKey = 0
                        var totalUsedTokens = 0
                        var answer = ""

                        if (isAuto && autoMsg.isNotEmpty()) {
                            answer = autoMsg
                        } else {
                            try {
                                if (isChatModel) {
                                    val completion = openAiClient!!.chatCompletion(chatRequest as ChatCompletionRequest)
                                    AppUtils.logWithClassName(activityRef(), "completion = $completion")
                                    totalUsedTokens = completion.usage!!.totalTokens!!
                                    for (choice in completion.choices) {
                                        if (answer.isNotEmpty()) {
                                            answer = "$answer\n\n"
                                        }
                                        answer += AppUtils.removeSpecialChars(choice.message.content)
                                    }
                                } else {
                                    val completion = openAiClient!!.completion(chatRequest as CompletionRequest)
                                    totalUsedTokens = completion.usage!!.totalTokens!!
                                    for (choice in completion.choices) {
                                        if (answer.isNotEmpty()) {
                                            answer = "$answer\n\n"
                                        }
                                        answer += AppUtils.removeSpecialChars(choice.text)
                                    }
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                                AppUtils.logWithClassName(activityRef(), "Exception = ${e.message}")
                                if (e.cause != null && e.cause!!.message != null && e.cause!!.message!!.contains("invalid_api_key")) {
                                    statusApiKey = 1
                                }
                            } catch (e: Error) {
                                e.printStackTrace()
                                AppUtils.logWithClassName(activityRef(), "Error = ${e.message}")
                                if (e.cause != null && e.cause!!.message != null && e.cause!!.message!!.contains("invalid_api_key")) {
                                    statusApiKey = 1
                                }
                            }
                        }

                        val deviceId = AppUtils.getAndroidId(activityRef())
                        AppUtils.logWithClassName(activityRef(),
                            "sendRequest param =" +
                                    "\naction:sendRequest" +
                                    "\ndeviceId:$deviceId" +
                                    "\ntokenUsed:$totalUsedTokens" +
                                    "\nrequestedAs:${AppUtils.getCurrentPlan(activityRef())}" +
                                    "\naiModel:${serverData.aiModel!!}" +
                                    "\nrequestedFor:1" +
                                    "\nisOpenAIFailed:$statusApiKey"
                        )

                        // UI work and the usage report go back to the main thread. The counter
                        // also grows for auto replies and for failures other than a rejected key.
                        // If the activity is finishing when the report returns, sendRequestDone is
                        // skipped.
                        lifecycleScope.launch(Dispatchers.Main) {
                            if (AppUtils.hasPendingAd()) {
                                AppUtils.showPendingAd(activityRef())
                            }
                            AppUtils.setFirstRequest(false)
                            // A rejected API key does not count against the daily limit
                            if (statusApiKey == 0) {
                                AppUtils.saveCounter(activityRef(), AppUtils.getCounter(activityRef()) + 1)
                            }
                            ApiClient.apiService().sendRequest(
                                AppUtils.getAppSignature(activityRef()),
                                packageName,
                                "sendRequest",
                                AppUtils.getAndroidId(activityRef()),
                                totalUsedTokens.toString(),
                                AppUtils.getCurrentPlan(activityRef()).toString(),
                                serverData.aiModel!!,
                                "1",
                                statusApiKey.toString()
                            ).enqueue(object : Callback<RegisterDeviceResponse> {
                                override fun onFailure(call: Call<RegisterDeviceResponse>, t: Throwable) {
                                    if (activityRef().isFinishing || activityRef().isDestroyed) {
                                        return
                                    }
                                    AppUtils.logWithClassName(activityRef(), "sendRequest Fail = " + t.message)
                                    sendRequestDone(answer)
                                }

                                override fun onResponse(
                                    call: Call<RegisterDeviceResponse>,
                                    response: Response<RegisterDeviceResponse>
                                ) {
                                    if (activityRef().isFinishing || activityRef().isDestroyed) {
                                        return
                                    }
                                    if (response.isSuccessful && response.body() != null) {
                                        AppUtils.logWithClassName(activityRef(), "sendRequest response = " + response.body()!!)
                                        AppUtils.logWithClassName(activityRef(), "getCounter = " + AppUtils.getCounter(activityRef()))
                                        // A status 1 reply carries fresh registration data,
                                        // including remainingRequest, and it is saved and reloaded
                                        // before the next gate check.
                                        if (response.body()!!.status == 1) {
                                            response.body()?.let { data ->
                                                AppUtils.saveRegisteredDevice(activityRef(), data)
                                                loadPlanConfig()
                                            }
                                        }
                                    }
                                    sendRequestDone(answer)
                                }
                            })
                        }
                    }
                } else {
                    // The gate refused the request, so the controls are re-enabled without any
                    // network call.
                    hideLoading()
                }
            } else {
                registerDevice(1)
            }
        }
    }

    /**
     * status 1 marks a registration the user started by tapping send: it shows progress, toasts on
     * failure and re-clicks send on success, while status 0 runs silently. Progress is shown
     * before the isRegistering check, so a tap during a silent registration still shows progress
     * until that call returns. The stored purchases JSON and current plan go with the request.
     */
    private fun registerDevice(status: Int = 0) {
        if (status == 1) registerState.showProgress.set(true)
        if (isRegistering) {
            return
        }
        isRegistering = true
        val call = ApiClient.apiService().registerDevice(
            AppUtils.getAppSignature(activityRef()),
            packageName,
            "registerDevice",
            AppUtils.getAndroidId(activityRef()),
            AppUtils.getAppVersionCode(activityRef()),
            AppUtils.getSdkVersion(),
            AppUtils.getManufacturerName(),
            AppUtils.getDeviceModel(),
            AppUtils.getCountryIso(activityRef()),
            "0",
            AppUtils.getCurrentPlan(activityRef()).toString(),
            AppUtils.getChatJson()
        )

        call.enqueue(object : Callback<RegisterDeviceResponse> {
            override fun onFailure(call: Call<RegisterDeviceResponse>, t: Throwable) {
                isRegistering = false
                if (activityRef().isFinishing || activityRef().isDestroyed) {
                    return
                }

                registerState.showProgress.set(false)
                AppUtils.logWithClassName(
                    activityRef(),
                    "registerDevice Fail = " + t.message
                )
                if (status == 1) Toast.makeText(
                    activityRef(),
                    R.string.msg_something_wrong_try_again, Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(
                call: Call<RegisterDeviceResponse>,
                response: Response<RegisterDeviceResponse>
            ) {
                isRegistering = false
                if (activityRef().isFinishing || activityRef().isDestroyed) {
                    return
                }
                registerState.showProgress.set(false)

                if (response.isSuccessful && response.body() != null) {
                    AppUtils.logWithClassName(
                        activityRef(),
                        "registerDevice response = " + response.body()!!
                    )
                    // Success needs status 1. It sets the getAppRated flag that gates sendMsg and
                    // observeConnection, stores the data, then checkServerState builds the AI
                    // client before a user-started registration re-sends through callOnClick.
                    if (response.body()!!.status != null && response.body()!!.status == 1) {
                        val data = response.body()
                        if (data != null) {
                            AppUtils.setAppRated(true)
                            AppUtils.saveRegisteredDevice(
                                activityRef(),
                                data
                            )
                            checkServerState()
                            if (status == 1) {
                                AppUtils.setFirstClick(true)
                                binding.ivOption4.callOnClick()
                            }
                        } else if (status == 1) {
                            Toast.makeText(
                                activityRef(),
                                R.string.msg_something_wrong_try_again, Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else if (status == 1) {
                        Toast.makeText(
                            activityRef(),
                            response.body()!!.message ?: getString(R.string.msg_something_wrong_try_again),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else if (status == 1) {
                    Toast.makeText(
                        activityRef(),
                        R.string.msg_something_wrong_try_again, Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * Runs only after a successful registration. It reloads the plan config and builds the client
     * with the key from buildTextFromIds, the ApiClient.openAiUrl host and three 60-second
     * timeouts. serverState 1 takes precedence over canUserRequest 1, and either shows a
     * non-cancelable dialog whose only button closes the screen. Exceptions are swallowed and the
     * update check still runs.
     */
    private fun checkServerState() {
        if (AppUtils.getAppRated()) {
            try {
                val data = AppUtils.getRegisteredDevice(activityRef())
                if (data != null) {
                    loadPlanConfig()

                    val apiKey = AppUtils.buildTextFromIds(activityRef())
                    val openAI = OpenAI(OpenAIConfig(token = apiKey, timeout = Timeout(60.seconds, 60.seconds, 60.seconds), host = OpenAIHost(baseUrl = ApiClient.openAiUrl)))
                    openAiClient = openAI

                    val messageResId = when {
                        data.serverState!! == 1 -> R.string.msgServerState
                        data.canUserRequest!! == 1 -> R.string.msgCanUserRequest
                        else -> 0
                    }

                    if (messageResId > 0) {
                        AppUtils.showInfoDialog(
                            activityRef(),
                            getString(messageResId),
                            getString(R.string.textClose),
                            object : CustomAlertListener {
                                override fun onPositiveClick() {
                                    finish()
                                }
                            }).setCancelable(false)
                    }
                }
            } catch (e: Exception) {
            }
            checkAppUpdate()
        }
    }

    override fun onPause() {
        super.onPause()
        // Speech stops on pause and isResumed turns false, so answers that arrive in the
        // background stay silent.
        textToSpeech?.stop()
        isResumed = false
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the speech engine; it is not used after this point.
        textToSpeech?.shutdown()
    }
}
