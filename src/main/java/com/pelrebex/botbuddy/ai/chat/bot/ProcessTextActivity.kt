/*
 * Answers text selected in another app with an AI reply, or forwards shared text to AskActivity.
 * For selected text, it connects to Play Billing, reads active subscriptions to set the saved
 * plan, and registers the device with the app's server. sendMsg then checks the free daily limit
 * and either uses a canned or predefined reply or builds an OpenAI request from the server's plan
 * settings. The result is reported through sendRequest and returned to the calling app as
 * EXTRA_PROCESS_TEXT, or a failure toast is shown, before the activity finishes. startTime is
 * shared by every stage and reset after each one, so each stage's elapsed time is appended to
 * tvTime. A connectivity observer shows a retry dialog while the device is offline and not yet
 * registered.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.aallam.openai.api.chat.ChatCompletionRequest
import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.chat.ChatRole
import com.aallam.openai.api.completion.CompletionRequest
import com.aallam.openai.api.http.Timeout
import com.aallam.openai.api.model.ModelId
import com.aallam.openai.client.OpenAI
import com.aallam.openai.client.OpenAIConfig
import com.aallam.openai.client.OpenAIHost
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.bumptech.glide.Glide
import connectivity.ConnectivityLiveData
import app.ui.binding.AlertDialogBinding
import app.ui.binding.ProcessTextBinding
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.CustomAlertListener
import app.data.RegisterDeviceResponse
import api.ApiClient
import org.json.JSONArray
import utils.AppUtils
import utils.MembershipType
import java.text.SimpleDateFormat
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class ProcessTextActivity : BaseActivity() {

    /**
     * Start of the stage being timed now; each stage logs the current time minus this value and
     * then resets it.
     */
    private var startTime = System.currentTimeMillis()
    /**
     * When this is empty, registerDevice finishes the activity without contacting the server.
     */
    private var inputText = ""
    private lateinit var billingClient: BillingClient
    private val productDetails = ArrayList<ProductDetails>()
    /**
     * Counts billing disconnects. Reconnection is tried only while this is at most 5, and it is
     * never reset.
     */
    var retryCount = 0
    private var dialog: Dialog? = null
    lateinit var binding: ProcessTextBinding
    /**
     * Set when a registration call is queued and cleared only by openPremium, so later
     * registerDevice calls return at once.
     */
    private var isRegistering = false
    /**
     * Set by every registerDevice call, even one that returns early, so the network observer knows
     * the billing path has already reached registration.
     */
    private var registerAttempted = false
    /**
     * Non-null only after the server answers with status 1; the offline dialog and reconnect
     * retries act only while it is still null.
     */
    private var registerResponse: RegisterDeviceResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProcessTextBinding.inflate(layoutInflater)
        setContentView(binding.root)

        Glide.with(context()).asGif().load(R.drawable.splash_anim).into(binding.ivProcessText)

        // Daily rollover: when the saved counter date is not today, the interstitial flag is set
        // if an earlier date existed, and first-time is marked done if that day had at least one
        // request. The date is then saved and the counter reset to 0, so the free limit counts
        // from zero each new day.
        if (AppUtils.getCounterDate(context()) != AppUtils.getCurrentDate()) {
            if (AppUtils.getCounterDate(context()).isNotEmpty()) AppUtils.setInterstitialLoaded(true)
            if (AppUtils.getCounterDate(context()).isNotEmpty() && AppUtils.getCounter(context()) > 0) AppUtils.markFirstTimeDone(context())

            AppUtils.saveCounterDate(context(), AppUtils.getCurrentDate())
            AppUtils.saveCounter(context(), 0)
        }

        // Purchase updates are ignored by createPurchaseListener, so this client only reads
        // product details and existing purchases.
        billingClient = BillingClient.newBuilder(this)
            .setListener(createPurchaseListener())
            .enablePendingPurchases()
            .build()

        // Shared text goes to AskActivity trimmed, with null becoming empty; billing and network
        // watching never start on this path.
        if (intent.action == Intent.ACTION_SEND) {
            val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
            val intent = Intent(context(), AskActivity::class.java)
            intent.putExtra(Intent.EXTRA_TEXT, (sharedText ?: "").trim())
            startActivity(intent)
            finish()
        } else {
            // EXTRA_PROCESS_TEXT exists from API 23 (M); older devices and any read error leave
            // the text empty.
            inputText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)
                        .toString().trim()
                } catch (e: Exception) {
                    ""
                }
            } else {
                ""
            }
            AppUtils.logWithClassName(context(), "inputText = $inputText")
            // Timing restarts here, so the first logged stage, "queryPurchase", covers billing
            // setup and the purchase query.
            startTime = System.currentTimeMillis()
            startBillingConnection()
            observeNetworkState()
        }
    }

    private fun startBillingConnection() {
        // Registration follows in either case. On success the purchase query calls registerDevice
        // itself; on failure ads are disabled and registration runs at once with whatever plan is
        // already saved.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    AppUtils.setAdsEnabled(true)
                    queryProductDetails()
                    queryPurchases()
                } else {
                    AppUtils.setAdsEnabled(false)
                    registerDevice()
                }
            }

            override fun onBillingServiceDisconnected() {
                // Example: the first five disconnects each restart the connection; the sixth
                // leaves it closed and disables ads.
                retryCount++
                if (retryCount <= 5) startBillingConnection()
                else AppUtils.setAdsEnabled(false)
            }
        })
    }

    private fun queryProductDetails() {
        // Cleared first so that a repeated query doesn't duplicate entries.
        productDetails.clear()

        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("basic_membership")
                .setProductType(BillingClient.ProductType.SUBS)
                .build(),
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("advanced_membership")
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )

        val queryParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        // The result code is not checked. Each subscription offer becomes an entry keyed by its
        // basePlanId, holding the product id under "baseId", the base plan id under "productId"
        // and the formatted price of its first pricing phase. A later offer with the same
        // basePlanId replaces the earlier one.
        billingClient.queryProductDetailsAsync(queryParams) { _, productDetailsList ->
            val plans = HashMap<String, Map<String, String>>()
            for (productDetail in productDetailsList) {
                productDetails.add(productDetail)
                for (offer in productDetail.subscriptionOfferDetails!!) {
                    val priceInfo: MutableMap<String, String> = HashMap()
                    priceInfo["baseId"] = productDetail.productId
                    priceInfo["productId"] = offer.basePlanId
                    priceInfo["price"] = offer.pricingPhases.pricingPhaseList[0].formattedPrice
                    plans[offer.basePlanId] = priceInfo
                }
            }
            AppUtils.savePlanPrices(context(), plans)
        }
    }

    private fun queryPurchases() {
        try {
            val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()

            billingClient.queryPurchasesAsync(queryPurchasesParams) { _, purchases ->
                var productName = ""
                val chatArray = JSONArray()
                for (purchase in purchases) {
                    // Only purchases in the PURCHASED state count; pending ones are neither
                    // recorded nor used for the plan.
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        for (product in purchase.products) {
                            // Once advanced_membership is seen it is kept; otherwise each product
                            // overwrites the name. So purchases [basic, advanced] and [advanced,
                            // basic] both give advanced.
                            if (productName != "advanced_membership") {
                                productName = product
                            }
                        }
                        // Each counted purchase is stored as JSON through setChatJson and sent
                        // with the registration.
                        chatArray.put(AppUtils.purchaseToJson(purchase))
                    }
                }
                AppUtils.setChatJson(chatArray.toString())
                val currentPlan = when (productName) {
                    "advanced_membership" -> MembershipType.ADVANCE.ordinal
                    "basic_membership" -> MembershipType.BASIC.ordinal
                    else -> MembershipType.FREE.ordinal
                }
                // Saved as the MembershipType ordinal before registering, so registerDevice sends
                // the plan just found; with no purchased subscription it is FREE.
                AppUtils.saveCurrentPlan(context(), currentPlan)
                registerDevice()
            }
        } catch (e: Exception) {
            AppUtils.saveCurrentPlan(context(), MembershipType.FREE.ordinal)
            registerDevice()
        }
    }

    private fun createPurchaseListener(): PurchasesUpdatedListener {
        // Purchase updates are not handled here
        return PurchasesUpdatedListener { _: BillingResult, _: List<Purchase>? -> }
    }

    private fun observeNetworkState() {
        ConnectivityLiveData(context()).observe(this) { isConnected ->
            if (isConnected) {
                // Back online: any open offline dialog is closed.
                if (dialog != null) {
                    dialog!!.dismiss()
                    dialog = null
                }
                // Reconnecting triggers registration again if it has not succeeded yet. The first
                // attempt is left to the billing path, so it carries the purchase query's plan. The
                // isRegistering guard drops calls while one is pending.
                if (registerResponse == null && registerAttempted) {
                    registerDevice()
                }
            } else {
                // The offline dialog is shown only before registration has succeeded, and only
                // once; further offline events while it is open are ignored.
                if (registerResponse == null && dialog == null) {
                    val uiBinding = AlertDialogBinding.inflate(
                        context().layoutInflater
                    )
                    dialog = Dialog(context())
                    dialog!!.setCanceledOnTouchOutside(false)
                    dialog!!.setCancelable(false)
                    dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog!!.setContentView(uiBinding.root)
                    dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

                    uiBinding.ivIcon.setImageResource(R.drawable.ic_no_internet)
                    uiBinding.tvMsg.text = getString(R.string.msg_connect_to_internet)
                    uiBinding.tvPositive.text = getString(R.string.textRetry)
                    uiBinding.tvNegative.text = getString(R.string.textClose)
                    uiBinding.cardLeft.visibility = View.VISIBLE

                    // Close finishes the activity. Retry acts only when the network is back;
                    // otherwise the tap does nothing and the dialog stays.
                    uiBinding.setClickListener(View.OnClickListener { view: View ->
                        if (AppUtils.isDoubleClick()) return@OnClickListener
                        if (view == uiBinding.cardLeft) {
                            dialog!!.dismiss()
                            dialog = null
                            finish()
                        } else if (view == uiBinding.cardRight && AppUtils.isNetworkAvailable(context())) {
                            dialog!!.dismiss()
                            dialog = null
                            // registerDevice still applies its isRegistering guard, so a pending
                            // call isn't duplicated.
                            if (registerResponse == null) registerDevice()
                        }
                    })
                    AppUtils.dimDialogBackground(dialog!!)
                    dialog!!.show()
                }
            }
        }
    }

    private fun registerDevice() {
        // Set before the guard, so even a dropped or offline call records that registration was
        // reached.
        registerAttempted = true
        if (isRegistering) return

        // Each call, including reconnect retries, logs the time since startTime as the
        // "queryPurchase" stage.
        val diff = System.currentTimeMillis() - startTime
        AppUtils.printLog("_test", "queryPurchase = " + diff.formatDuration())
        appendQueryLog(diff)
        startTime = System.currentTimeMillis()

        // Returning while offline leaves isRegistering false, so a later reconnect can call this
        // again.
        if (!AppUtils.isNetworkAvailable(context())) return

        if (inputText.isEmpty()) {
            finish()
            return
        }

        AppUtils.logWithClassName(
            context(),
            "registerDevice param\naction:registerDevice" +
                    "\ndeviceId:" + AppUtils.getAndroidId(context()) +
                    "\nappVersion:" + AppUtils.getAppVersionCode(context()) +
                    "\nosVersion:" + AppUtils.getSdkVersion() +
                    "\ndeviceManufacturer:" + AppUtils.getManufacturerName() +
                    "\ndeviceModel:" + AppUtils.getDeviceModel() +
                    "\ncountry:" + AppUtils.getCountryIso(context()) +
                    "\nplatform:0" +
                    "\nrequestedAs:" + AppUtils.getCurrentPlan(context()) +
                    "currentPurchaseData:" + AppUtils.getChatJson()
        )
        // Set just before queuing. Neither callback clears it; only openPremium does.
        isRegistering = true
        // The text log above uses the same values as this call; "0" is sent as the platform.
        ApiClient.apiService().registerDevice(
            AppUtils.getAppSignature(context()),
            packageName,
            "registerDevice",
            AppUtils.getAndroidId(context()),
            AppUtils.getAppVersionCode(context()),
            AppUtils.getSdkVersion(),
            AppUtils.getManufacturerName(),
            AppUtils.getDeviceModel(),
            AppUtils.getCountryIso(context()),
            "0",
            AppUtils.getCurrentPlan(context()).toString(),
            AppUtils.getChatJson()
        ).enqueue(object : Callback<RegisterDeviceResponse?> {
            override fun onFailure(
                call: Call<RegisterDeviceResponse?>,
                t: Throwable
            ) {
                // Callbacks that arrive after the activity is finishing or destroyed are dropped.
                if (!context().isFinishing && !context().isDestroyed) {
                    AppUtils.logWithClassName(context(), "registerDevice Fail = " + t.message)
                    sendMsg(false)
                }
            }

            override fun onResponse(
                call: Call<RegisterDeviceResponse?>,
                response: Response<RegisterDeviceResponse?>
            ) {
                if (!context().isFinishing && !context().isDestroyed) {
                    if (response.isSuccessful && response.body() != null) {
                        AppUtils.logWithClassName(context(), "registerDevice response = " + response.body()!!)
                        // Any status other than 1 leads to sendMsg(false), which finishes the
                        // activity.
                        if (response.body()!!.status != 1) {
                            sendMsg(false)
                        } else {
                            registerResponse = response.body()
                            val registered = registerResponse
                            if (registered != null) {
                                AppUtils.saveRegisteredDevice(context(), registered)
                                // serverState 1 takes precedence over canUserRequest 1. Each shows
                                // a message whose Close button finishes the activity, and
                                // processing goes on only when neither is 1. Both fields must be
                                // non-null here.
                                val msgRes =
                                    if (registered.serverState!! == 1) R.string.msgServerState
                                    else if (registered.canUserRequest!! == 1) R.string.msgCanUserRequest
                                    else 0
                                if (msgRes > 0) {
                                    AppUtils.showInfoDialog(
                                        context(), getString(msgRes),
                                        getString(R.string.textClose),
                                        object : CustomAlertListener {
                                            override fun onPositiveClick() {
                                                finish()
                                            }
                                        }).setCancelable(false)
                                } else {
                                    sendMsg(true)
                                }
                            } else {
                                sendMsg(false)
                            }
                        }
                    } else {
                        sendMsg(false)
                    }
                }
            }
        })
    }

    /**
     * Runs after registration. It logs the registration stage, stops on failure, applies the free
     * daily limit and then gets an answer, from a canned reply or from OpenAI. The answer is
     * reported through sendRequest and passed to returnResult.
     */
    private fun sendMsg(canSend: Boolean) {
        val diff = System.currentTimeMillis() - startTime
        AppUtils.printLog("_test", "registerDevice = " + diff.formatDuration())
        appendRegisterLog(diff)
        startTime = System.currentTimeMillis()

        val response = registerResponse
        if (!canSend || response == null) {
            finish()
            return
        }

        // Free users go on only while the local counter is below the server's totalRequest and the
        // server still reports remaining requests. With totalRequest 5 and a counter of 5, the
        // premium screen and the toast appear even if remainingRequest is above 0. Paid plans skip
        // this check.
        if (AppUtils.getCurrentPlan(context()) == MembershipType.FREE.ordinal) {
            val tokenUsed = AppUtils.getCounter(context())
            if (tokenUsed < response.totalRequest!! && response.remainingRequest!! > 0) {
                // Daily limit not reached yet
            } else {
                AppUtils.markFirstTimeDone(context())
                // If the premium screen returns OK, openPremium runs the purchase query and
                // registration again.
                openPremium(true)
                Toast.makeText(context(), R.string.msgToastDailyLimitOver, Toast.LENGTH_SHORT).show()
                return
            }
        }

        // Auto replies are checked first, and the predefined answer is consulted only when there
        // is none. A non-empty result from either later skips the OpenAI call.
        val result = AppUtils.getAutoReplies(context(), inputText)
        var isAutoMsg = result["isAuto"] as Boolean
        var autoMsg = result["autoMsg"] as String
        if (!isAutoMsg) {
            val predefinedAnswer = AppUtils.getPredefinedAnswer(context(), inputText)
            if (predefinedAnswer.isNotEmpty()) {
                isAutoMsg = true
                autoMsg = predefinedAnswer.toString()
            }
        }

        var request: Any?

        val currentPlan = AppUtils.getCurrentPlan(context())
        // Settings are chosen by the saved plan; any ordinal other than ADVANCE or BASIC uses the
        // free settings.
        val plans = response.data!!.requestPlans!!
        val plan =
            if (currentPlan == MembershipType.ADVANCE.ordinal) plans.advance!!
            else if (currentPlan == MembershipType.BASIC.ordinal) plans.basic!!
            else plans.free!!

        // Stays 16 if maxTokens is missing or doesn't convert. Otherwise it is reduced by a
        // quarter of the input length: maxTokens 256 with a 100-character input gives 256 - 25 =
        // 231.
        var maxToken = 16
        try {
            maxToken = plan.maxTokens!!
                .toInt() - (inputText.length / 4)
        } catch (ignored: Exception) {
        }
        // Each of these settings keeps its default when the plan value is missing or can't be
        // parsed.
        var temperature = 1.0
        try {
            temperature = plan.temperature!!.toDouble()
        } catch (ignored: Exception) {
        }
        var frequencyPenalty = 0.0
        try {
            frequencyPenalty = plan.frequencyPenalty!!.toDouble()
        } catch (ignored: Exception) {
        }
        var presencePenalty = 0.0
        try {
            presencePenalty = plan.presencePenalty!!.toDouble()
        } catch (ignored: Exception) {
        }
        var topP = 1.0
        try {
            topP = plan.topP!!.toDouble()
        } catch (ignored: Exception) {
        }
        AppUtils.logWithClassName(
            context(),
            "maxTokens = $maxToken" +
                    "\ntemperature = $temperature" +
                    "\nfrequencyPenalty = $frequencyPenalty" +
                    "\npresencePenalty = $presencePenalty" +
                    "\ntopP = $topP"
        )
        val aiModel = response.aiModel!!
        // A case-insensitive substring check chooses the chat endpoint; any other model name uses
        // the completion endpoint. The request is built even when an auto reply will be used.
        val isChatModel = aiModel.contains("gpt-3.5-turbo", true)
        if (isChatModel) {
            val chatMessageList = ArrayList<ChatMessage>()
            chatMessageList.add(
                ChatMessage(
                    role = ChatRole.User,
                    content = inputText,
                    name = AppUtils.getAndroidId(context())
                )
            )
            request = ChatCompletionRequest(
                model = ModelId(aiModel),
                messages = chatMessageList,
                temperature = temperature,
                topP = topP,
                maxTokens = maxToken,
                presencePenalty = presencePenalty,
                frequencyPenalty = frequencyPenalty
            )
        } else {
            request = CompletionRequest(
                model = ModelId(aiModel),
                prompt = inputText,
                maxTokens = maxToken,
                temperature = temperature,
                topP = topP,
                presencePenalty = presencePenalty,
                frequencyPenalty = frequencyPenalty,
                user = AppUtils.getAndroidId(context())
            )
        }

        // Both endpoints share a client with 60-second connect, socket and request timeouts and
        // the base URL from ApiClient.openAiUrl.
        val buildToken = AppUtils.buildTextFromIds(context())
        val timeout = Timeout(
            connect = 60.toDuration(DurationUnit.SECONDS),
            socket = 60.toDuration(DurationUnit.SECONDS),
            request = 60.toDuration(DurationUnit.SECONDS)
        )

        val openAI = OpenAI(
            OpenAIConfig(
                token = buildToken,
                timeout = timeout,
                host = OpenAIHost(baseUrl = ApiClient.openAiUrl),
            )
        )

        // The model call runs on IO; the server report and result handling switch back to Main.
        lifecycleScope.launch(Dispatchers.IO) {

            // Becomes 1 only when the exception's cause message contains invalid_api_key. Other
            // failures keep 0, with an empty answer and zero tokens.
            var isOpenAIFailed = 0
            var totalTokens = 0

            var ans = ""
            // An automatic reply is returned without asking OpenAI
            if (isAutoMsg && autoMsg.isNotEmpty()) {
                ans = autoMsg
            } else {
                try {
                    if (isChatModel) {
                        val chatCompletion = openAI.chatCompletion(request as ChatCompletionRequest)
                        AppUtils.logWithClassName(context(), "completion = $chatCompletion")
                        totalTokens = chatCompletion.usage!!.totalTokens!!
                        // Choices are joined by a blank line: two choices "A" and "B" give
                        // "A\n\nB", each passed through removeSpecialChars.
                        for (choice in chatCompletion.choices) {
                            if (ans.isNotEmpty()) ans += "\n\n"
                            ans += AppUtils.removeSpecialChars(choice.message.content)
                        }
                    } else {
                        val completion = openAI.completion(request as CompletionRequest)
                        totalTokens = completion.usage!!.totalTokens!!
                        for (choice in completion.choices) {
                            if (ans.isNotEmpty()) ans += "\n\n"
                            ans += AppUtils.removeSpecialChars(choice.text)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    if (e.cause != null && e.cause!!.message != null) {
                        if (e.cause!!.message!!.contains("invalid_api_key")) {
                            isOpenAIFailed = 1
                        }
                    }
                }
            }
            AppUtils.logWithClassName(
                context(),
                "sendRequest param =\naction:sendRequest" +
                        "\ndeviceId:" + AppUtils.getAndroidId(context()) +
                        "\ntokenUsed:" + totalTokens +
                        "\nrequestedAs:" + AppUtils.getCurrentPlan(context()) +
                        "\naiModel:" + response.aiModel +
                        "\nrequestedFor:1" +
                        "\nisOpenAIFailed:" + isOpenAIFailed
            )

            lifecycleScope.launch(Dispatchers.Main) {
                // The aiModel stage is timed only when a model was actually asked.
                if (!(isAutoMsg && autoMsg.isNotEmpty())) {
                    val diff = System.currentTimeMillis() - startTime
                    AppUtils.printLog("_test", "aiModel = " + diff.formatDuration())
                    runOnUiThread {
                        binding.tvTime.text = binding.tvTime.text.toString() +
                                "aiModel = " + diff.formatDuration() + "\n"
                    }
                    startTime = System.currentTimeMillis()
                }
                // The daily counter grows unless the invalid-key failure was flagged, so auto
                // replies are counted too.
                if (isOpenAIFailed == 0) AppUtils.saveCounter(context(), AppUtils.getCounter(context()) + 1)

                // Reports usage to the server; the answer is returned whether this report succeeds
                // or fails.
                ApiClient.apiService().sendRequest(
                    AppUtils.getAppSignature(context()),
                    packageName,
                    "sendRequest",
                    AppUtils.getAndroidId(context()),
                    totalTokens.toString(),
                    AppUtils.getCurrentPlan(context()).toString(),
                    response.aiModel,
                    "1",
                    isOpenAIFailed.toString()
                ).enqueue(object : Callback<RegisterDeviceResponse?> {
                    override fun onFailure(
                        call: Call<RegisterDeviceResponse?>,
                        t: Throwable
                    ) {
                        if (!context().isFinishing && !context().isDestroyed) {
                            AppUtils.logWithClassName(context(), "sendRequest Fail = " + t.message)
                            returnResult(ans)
                        }
                    }

                    // Here response is the Retrofit reply to sendRequest, shadowing the
                    // registration response of the outer scope.
                    override fun onResponse(
                        call: Call<RegisterDeviceResponse?>,
                        response: Response<RegisterDeviceResponse?>
                    ) {
                        if (!context().isFinishing && !context().isDestroyed) {
                            if (response.isSuccessful && response.body() != null) {
                                AppUtils.logWithClassName(context(), "sendRequest response = " + response.body()!!)
                                if (response.body()!!.status == 1) {
                                    // A status of 1 replaces the saved registration with this
                                    // reply.
                                    response.body()?.let { AppUtils.saveRegisteredDevice(context(), it) }
                                }
                            }
                            returnResult(ans)
                        }
                    }
                })
            }
        }
    }

    /**
     * Logs the sendRequest stage. On API 23+ a non-empty answer goes back as EXTRA_PROCESS_TEXT
     * with RESULT_OK, which the calling app can use in place of the selected text. An empty answer
     * shows a failure toast and sets no result. The activity finishes in every case.
     */
    fun returnResult(ans: String) {
        val diff = System.currentTimeMillis() - startTime
        AppUtils.printLog("_test", "sendRequest = " + diff.formatDuration())
        appendSendLog(diff)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ans.isNotEmpty()) {
            val intent = Intent()
            intent.putExtra(Intent.EXTRA_PROCESS_TEXT, ans)
            setResult(RESULT_OK, intent)
        } else {
            Toast.makeText(context(), R.string.msgFailedProcessText, Toast.LENGTH_SHORT).show()
        }
        finish()
    }

    /**
     * Opens PremiumActivity through onResult; the callback acts only when isPremiumWithProcess is
     * true.
     */
    private fun openPremium(isPremiumWithProcess: Boolean) {
        val intent = Intent(context(), PremiumActivity::class.java)
        onResult.launch(intent) { result: ActivityResult ->
            if (isPremiumWithProcess) {
                if (result.resultCode == RESULT_OK) {
                    startTime = System.currentTimeMillis()
                    binding.tvTime.text = ""
                    // Cleared so that the registerDevice call from queryPurchases isn't dropped;
                    // the new plan is then sent, and the timing text starts again from empty.
                    isRegistering = false
                    queryPurchases()
                } else {
                    finish()
                }
            }
        }
    }

    /**
     * These append helpers post to the UI thread because timings can be logged from billing and
     * network callbacks; each adds one line to tvTime.
     */
    private fun appendQueryLog(diff: Long) {
        runOnUiThread {
            binding.tvTime.text = binding.tvTime.text.toString() +
                    "queryPurchase = " + diff.formatDuration() + "\n"
        }
    }

    private fun appendRegisterLog(diff: Long) {
        runOnUiThread {
            binding.tvTime.text = binding.tvTime.text.toString() +
                    "registerDevice = " + diff.formatDuration() + "\n"
        }
    }

    private fun appendSendLog(diff: Long) {
        runOnUiThread {
            binding.tvTime.text = binding.tvTime.text.toString() +
                    "sendRequest = " + diff.formatDuration() + "\n"
        }
    }

    /**
     * Formats a millisecond count as seconds and milliseconds, so 1,234 gives "01.234"; minutes
     * and hours are not shown. If formatting throws, the raw number is returned.
     */
    private fun Long.formatDuration(): String {
        return try {
            SimpleDateFormat("ss.SSS").format(this)
        } catch (e: Exception) {
            this.toString()
        }
    }
}
