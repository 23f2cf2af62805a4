/*
 * Runs the chat screen: it takes typed or spoken input, builds a completion or chat-completion
 * request from the stored device settings and the current plan's limits, calls the OpenAI client
 * on an IO coroutine, and writes questions and answers through db.chatDao(), whose LiveData feeds
 * the list adapter. Alongside this it connects the Play Billing client to work out the active
 * membership, registers the device with the backend when no registration is stored, and checks for
 * Play in-app updates. Settings and limits come from loadSettings, which needs a stored
 * registration. sendMessage only sends once the device is registered and the saved plan is
 * ADVANCE. Database work runs on Dispatchers.IO and each result is handed back through a nested
 * Main launch.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import adapter.ChatAdapter
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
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
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import api.ApiClient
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
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import connectivity.ConnectivityLiveData
import app.ui.binding.AlertDialogBinding
import app.ui.binding.ChatActivityBinding
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.CustomAlertListener
import model.Chat
import org.json.JSONArray
import app.data.Plan
import app.data.RegisterDeviceResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import utils.AppUtils
import utils.CallbackHelper
import utils.MembershipType
import viewmodel.ChatHistoryStore
import viewmodel.ChatViewModel
import java.util.Locale
import java.util.Objects

/**
 * Keeps the state shared by the click handlers, the billing and network callbacks and the
 * coroutines; settings and limits hold default objects until loadSettings replaces them.
 */
class ChatActivity : BaseActivity() {
//region Class members
    lateinit var binding: ChatActivityBinding
    /**
     * Built in onCreate before connectBillingClient runs; any billing call made before that
     * assignment throws because the property is lateinit.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Assigned only in checkServerStatus once a registration is stored; sendMessage dereferences
     * it inside its try block, so a null client ends in the same catch path as a failed request.
     */
    var chatClient: OpenAI? = null
        private set
    var tts: TextToSpeech? = null
    var dialog: Dialog? = null
    var retryCount = 0
    /**
     * Counts billing service disconnects and is never reset here; the first five each trigger a
     * reconnect, and the sixth turns ads off instead.
     */
    var billingRetryCount = 0
    /**
     * Set to true when onCreate restores a question and answer from the intent, and set back to
     * false at the start of handleSendRequestDone.
     */
    private var isSendingRequest = false
    /**
     * Starts true so the first list submitted in observeChatMessages jumps straight to the end
     * while the list is still invisible; once it is false, the adapter observer smooth-scrolls on
     * every insert instead.
     */
    private var isScrollPending = true
    /**
     * Stops overlapping registerDevice calls; both Retrofit callbacks clear it before they check
     * whether the activity is closing, so a closed screen never leaves it set.
     */
    private var isRegistering = false
    private var appUpdateManager: AppUpdateManager? = null

    /**
     * Bound to the layout in onCreate; its loading flag is cleared by hideLoading and its
     * attachEnabled flag follows whether the input holds non-blank text.
     */
    var chatState = ChatViewModel()
        private set
    private var chatStateStore = ChatHistoryStore()
    private val chatAdapter = ChatAdapter()

    /**
     * Holds defaults until loadSettings copies in the stored registration; sendMessage reads
     * aiModel and historyTime from it, and a null aiModel throws there.
     */
    var settings = RegisterDeviceResponse()
    /**
     * Request limits for the current plan, picked in loadSettings; sendMessage parses each value
     * on its own and falls back to a default when a value is null or can't be parsed.
     */
    private var limits = Plan()

    /**
     * Cleared at the start of every product query and refilled from that query's response.
     */
    private val productDetails = arrayListOf<ProductDetails>()

    /**
     * Request codes passed to startUpdateFlowForResult; onActivityResult acts only on the
     * immediate-update code.
     */
    private val immediateUpdateRequestCode = 909;
    private val flexibleUpdateRequestCode = 910;
//endregion

    private fun sendMessage() {

        // Three gates come before any sending: no network shows a single retry dialog, a missing
        // registration inserts the loading row, and any plan other than ADVANCE opens
        // PremiumActivity. Only input that passes all three is turned into a request.
        if (!AppUtils.isNetworkAvailable(mActivity)) {
            // The null check stops repeated taps from stacking dialogs; the field is cleared by
            // Retry, by Close and by observeConnectivity when the network returns.
            if (dialog == null) {
                val alertBinding = AlertDialogBinding.inflate(mActivity.layoutInflater)
                dialog = Dialog(mActivity).apply {
                    setCanceledOnTouchOutside(false)
                    setCancelable(false)
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    setContentView(alertBinding.root)
                    window!!.setBackgroundDrawableResource(android.R.color.transparent)
                    alertBinding.ivIcon.setImageResource(R.drawable.ic_no_internet)
                    alertBinding.tvMsg.text = getString(R.string.msg_connect_to_internet)
                    alertBinding.tvPositive.text = getString(R.string.textRetry)
                    alertBinding.tvNegative.text = getString(R.string.textClose)
                    alertBinding.setClickListener(View.OnClickListener { view ->
                        when (view) {
                            // The dialog is dismissed and the field nulled before sendMessage is
                            // called again, so that if the device is still offline the null check
                            // lets a fresh dialog be built.
                            alertBinding.cardRight -> { //Retry
                                dialog?.dismiss()
                                dialog = null
                                sendMessage()
                            }

                            alertBinding.cardLeft -> { //Close
                                dialog?.dismiss()
                                dialog = null
                            }
                        }
                    })
                    AppUtils.dimDialogBackground(this)
                    show()
                }
            }
            return
        }
        // Both the flag that setAppRated(true) sets after a successful registration and a stored
        // registration response must be present; otherwise a type -1 row is inserted and control
        // passes to sendMsgDoneCoroutine on the main thread.
        if (!AppUtils.getAppRated() || AppUtils.getRegisteredDevice(mActivity) == null) {
            //Not registered yet: show the loading item and register the device
            lifecycleScope.launch(Dispatchers.IO) {
                db.chatDao().clear()
                db.chatDao().insert(Chat("", -1, 0, 0))
                lifecycleScope.launch(Dispatchers.Main) { sendMsgDoneCoroutine() }
            }
            return
        }
        if (AppUtils.getCurrentPlan(mActivity) != MembershipType.ADVANCE.ordinal) {
            startActivity(Intent(mActivity, PremiumActivity::class.java))
            return
        }
        // Type 0 marks a user question; its timestamp is later compared with the previous
        // question's to decide whether history is sent.
        val trimmedInput = binding.etInput.text.toString().trim()
        val userChat = Chat(trimmedInput, 0, System.currentTimeMillis(), 0)

        // The send view (ivSettings) stays disabled from here on; in the shown code it is enabled
        // again only on the auto-reply path of handleSendRequestDone.
        binding.etInput.text?.clear() //Clear input text field
        binding.ivSettings.isEnabled = false

        // The returned map must hold isAuto, isIgnoreLastMsg and autoMsg with these types; a
        // missing key or a value of another type makes the casts throw.
        val result = AppUtils.getAutoReplies(mActivity, userChat.message!!)
        val isAutoReply = result["isAuto"] as Boolean
        val isIgnoreLastMsg = result["isIgnoreLastMsg"] as Boolean
        val message = result["autoMsg"] as String

        // Token budget is the plan's maxTokens minus a rough token count of the question, taken as
        // four characters per token: with maxTokens 500 and a 100-character message, 500 - 25 =
        // 475. A null or non-numeric limit gives 16.
        var maxTokens = try {
            limits.maxTokens!!.toInt() - (userChat.message!!.length / 4)
        } catch (e: Exception) {
            16
        }
        // The remaining sampling values follow the same pattern: temperature and topP fall back to
        // 1.0, and the presence and frequency penalties fall back to 0.0, whenever the plan value
        // is null or not a number.
        var temperature = try {
            limits.temperature!!.toDouble()
        } catch (e: Exception) {
            1.0
        }
        var presence = try {
            limits.presencePenalty!!.toDouble()
        } catch (e: Exception) {
            0.0
        }
        var frequency = try {
            limits.frequencyPenalty!!.toDouble()
        } catch (e: Exception) {
            0.0
        }
        var top = try {
            limits.topP!!.toDouble()
        } catch (e: Exception) {
            1.0
        }

        AppUtils.logWithClassName(mActivity, "maxTokens = $maxTokens\ntemperature = $temperature" +
                "\nfrequencyPenalty = $frequency\npresencePenalty = $presence\ntopP = $top"
        )

        //Walk back through the shown chats to find the latest answers and their questions
        var lastAnswer: Chat? = null
        var lastQuestion: Chat? = null
        var previousAnswer: Chat? = null
        var previousQuestion: Chat? = null
        var oldestAnswer: Chat? = null
        var oldestQuestion: Chat? = null
        // Walks the shown list from the newest row. Type 1 rows are answers, and an answer points
        // to its question through questionId equal to the question's id. For [Q1 id 1, A1 q 1, Q2
        // id 3, A2 q 3], A2 becomes lastAnswer, Q2 lastQuestion, then A1 and Q1 fill the previous
        // pair. The request below reads only lastQuestion and lastAnswer.
        for (index in chatAdapter.currentList.size - 1 downTo 0) {
            val chat = chatAdapter.currentList[index]
            if (oldestAnswer != null && oldestQuestion != null) {
                break
            }
            if (previousAnswer != null && previousQuestion != null) {
                if (oldestAnswer == null && chat.type!! == 1) {
                    oldestAnswer = chat
                    continue
                }
                if (oldestAnswer != null) {
                    // In the oldest stage the first row that isn't the oldest answer's question
                    // ends the scan, while the two newer stages just skip rows that don't match. A
                    // null type or questionId on a visited row throws.
                    if (chat.id != oldestAnswer.questionId!!) {
                        break
                    }
                    oldestQuestion = chat
                }
            } else if (lastAnswer != null && lastQuestion != null) {
                if (previousAnswer == null && chat.type!! == 1) {
                    previousAnswer = chat
                    continue
                }
                if (previousAnswer != null) {
                    if (chat.id == previousAnswer.questionId!!) {
                        previousQuestion = chat
                    }
                }
            } else {
                if (lastAnswer == null && chat.type!! == 1) {
                    lastAnswer = chat
                    continue
                }
                if (lastAnswer != null) {
                    if (chat.id == lastAnswer.questionId!!) {
                        lastQuestion = chat
                    }
                }
            }
        }

        //region API call setup
        val historyTime = settings.historyTime * 60 * 1000 // historyTime is in minutes
        val aiModel = settings.aiModel!!
        // The model id is compared, ignoring case, with a single chat-model id. That model goes
        // through the chat-completion endpoint with role-tagged messages; every other id goes
        // through the plain completion endpoint with one prompt string.
        val isModelGPTTurbo = aiModel.equals("gpt-3.5-turbo", true)
        // Typed as Any so that both request kinds can share one variable; the IO block casts it
        // back using the same isModelGPTTurbo flag.
        val completionRequest: Any
        if (isModelGPTTurbo) {
            val messages = arrayListOf<ChatMessage>()
            // lastAnswer can be dereferenced here because the scan only sets lastQuestion after
            // lastAnswer has been found.
            if (lastQuestion != null) {
                if (userChat.time!! - lastQuestion.time!! <= historyTime) {
                    messages.add(
                        ChatMessage(
                            role = ChatRole.User,
                            content = lastQuestion.message!!,
                            name = AppUtils.getAndroidId(mActivity)
                        )
                    )
                    messages.add(
                        ChatMessage(
                            role = ChatRole.Assistant,
                            content = lastAnswer!!.message!!,
                            name = AppUtils.getAndroidId(mActivity)
                        )
                    )
                }
            }
            messages.add(
                ChatMessage(
                    role = ChatRole.User,
                    content = userChat.message!!,
                    name = AppUtils.getAndroidId(mActivity)
                )
            )
            // The joined text is built only for the log line below; the request itself carries the
            // separate messages.
            var prevQueAns = ""
            for (chatMessage in messages) {
                if (prevQueAns.isNotEmpty()) {
                    prevQueAns += "\n\n"
                }
                prevQueAns += chatMessage.content
            }
            AppUtils.logWithClassName(mActivity, "prevQueAns =\n$prevQueAns")
            completionRequest = ChatCompletionRequest(
                model = ModelId(aiModel),
                messages = messages,
                temperature = temperature,
                topP = top,
                maxTokens = maxTokens,
                presencePenalty = presence,
                frequencyPenalty = frequency,
            )
        } else {
            // The history is prefixed as question, newline, answer, blank line: a previous "Hi"
            // answered by "Hello!" followed by "Thanks" gives "Hi\nHello!\n\nThanks".
            var history = ""
            if (lastQuestion != null) {
                if (userChat.time!! - lastQuestion.time!! <= historyTime) {
                    history = lastQuestion.message!! + "\n" + lastAnswer!!.message!! + "\n\n"
                }
            }
            val prompt = history + userChat.message!!
            AppUtils.logWithClassName(mActivity, "prevQueAns = $prompt")
            completionRequest = CompletionRequest(
                user = AppUtils.getAndroidId(mActivity),
                model = ModelId(aiModel),
                prompt = prompt,
                temperature = temperature,
                topP = top,
                maxTokens = maxTokens,
                presencePenalty = presence,
                frequencyPenalty = frequency,
            )
        }
        // The database writes and the blocking suspend calls to the client run here, off the main
        // thread.
        lifecycleScope.launch(Dispatchers.IO) {

            db.chatDao().clear()
            // Read from the adapter before the new question is inserted, so it is the last row
            // shown before this send.
            val lastChat = chatAdapter.currentList.lastOrNull()
            // The returned row id becomes the questionId that links the stored answer to this
            // question.
            var questionId = db.chatDao().insert(userChat) // Insert user-chat
            insertLoadingChat()
            var isOpenAIFailed = 0
            var tokenUsed = 0
            var answer = ""
            if (isAutoReply) {
                // Auto replies are not linked to a question. The auto message is used unless the
                // last shown row is a type 2 greeting and isIgnoreLastMsg is false. An empty
                // autoMsg leaves the answer empty.
                questionId = 0L
                if (message.isNotEmpty()) {
                    if (isIgnoreLastMsg || lastChat == null || lastChat.type!! != 2) {
                        answer = message
                    }
                }
            } else {
                // Several choices are joined with blank lines after removeSpecialChars; tokenUsed
                // comes from the usage totals, and a null usage or total throws into the catch
                // below.
                try {
                    if (isModelGPTTurbo) {
                        val chatCompletion = chatClient!!.chatCompletion(completionRequest as ChatCompletionRequest)
                        AppUtils.logWithClassName(mActivity, "completion = $chatCompletion")
                        tokenUsed = chatCompletion.usage!!.totalTokens!!
                        for (choice in chatCompletion.choices) {
                            if (answer.isNotEmpty()) {
                                answer += "\n\n"
                            }
                            answer += AppUtils.removeSpecialChars(choice.message.content)
                        }
                    } else {
                        val completion = chatClient!!.completion(completionRequest as CompletionRequest)
                        AppUtils.logWithClassName(mActivity, "completion = $completion")
                        tokenUsed = completion.usage!!.totalTokens!!
                        for (choice in completion.choices) {
                            if (answer.isNotEmpty()) {
                                answer += "\n\n"
                            }
                            answer += AppUtils.removeSpecialChars(choice.text)
                        }
                    }
                } catch (e: Exception) {
                    // Any failure, including a null client or missing usage, stores msgAnsNotFound
                    // as an unlinked type 1 row and leaves answer empty. isOpenAIFailed becomes 1
                    // only when the exception's cause has a message that mentions invalid_api_key.
                    e.printStackTrace()
                    AppUtils.logWithClassName(mActivity, "Completion error $e")
                    val cause = e.cause
                    if (cause != null) {
                        val causeMessage = cause.message
                        if (causeMessage != null && causeMessage.contains("invalid_api_key")) {
                            isOpenAIFailed = 1
                            AppUtils.logWithClassName(mActivity, "Completion error invalid_api_key")
                        }
                    }
                    db.chatDao().clear()
                    db.chatDao()
                        .insert(Chat(getString(R.string.msgAnsNotFound), 1, System.currentTimeMillis(), 0))
                }
            }

            AppUtils.logWithClassName(mActivity,
                "sendRequest param =" +
                        "\naction:sendRequest" +
                        "\ndeviceId:${AppUtils.getAndroidId(mActivity)}" +
                        "\ntokenUsed:$tokenUsed" +
                        "\nrequestedAs:${AppUtils.getCurrentPlan(mActivity)}" +
                        "\naiModel:${settings.aiModel!!}" +
                        "\nrequestedFor:2" +
                        "\nisOpenAIFailed:$isOpenAIFailed")

            // The results are copied into new Ref holders, so any change sendMsgCoroutine makes to
            // an element does not reach the locals of this coroutine.
            lifecycleScope.launch(Dispatchers.Main) {
                sendMsgCoroutine(isAutoReply, answer, this@ChatActivity,
                    Ref.ObjectRef<String>().apply { element = answer }, Ref.LongRef().apply { element = questionId },
                    Ref.IntRef().apply { element = tokenUsed }, Ref.IntRef().apply { element = isOpenAIFailed })
            }
        }
        //endregion
    }

    /**
     * Registered after an update flow starts; when the install state reports DOWNLOADED, the
     * restart snackbar is shown.
     */
    private val installStateListener: InstallStateUpdatedListener =
        InstallStateUpdatedListener { installState ->
            if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                showUpdateSnackbar()
            }
        }

    /**
     * LENGTH_INDEFINITE keeps the message on screen until its action is tapped. The action
     * completes the update and then unregisters the listener so that no further snackbars appear.
     */
    private fun showUpdateSnackbar() {
        val snackbar = Snackbar.make(
            binding.root,
            resources.getString(R.string.textUpdateMessage),
            Snackbar.LENGTH_INDEFINITE
        )
        snackbar.setAction(resources.getString(R.string.textUpdateRestart)) {
            appUpdateManager!!.completeUpdate()
            appUpdateManager!!.unregisterListener(installStateListener)
        }
        snackbar.setActionTextColor(Color.WHITE)
        snackbar.show()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the immediate-update flow returns anything other than RESULT_OK, such as a cancel,
        // the check runs again and picks the update type afresh from the stored registration.
        if (requestCode == immediateUpdateRequestCode) {
            if (resultCode != RESULT_OK) {
                checkAppUpdate()
            }
        }
    }

    /**
     * On the auto-reply path it only re-enables the send view and returns without inserting
     * anything. Otherwise a blank answer becomes msgAnsNotFound with questionId 0. The answer is
     * then inserted as type 1 unless the first snapshot row already has the same text, ignoring
     * case.
     */
    fun handleSendRequestDone(aiAnswer: String, questionId: Long, autoReply: Boolean = false) {
        isSendingRequest = false
        //After completion
        if (autoReply) {
            binding.ivSettings.isEnabled = true
            lifecycleScope.launch(Dispatchers.IO) {
                db.chatDao().clear()
            }
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            db.chatDao().clear()

            // Holds only the text actually inserted; it stays empty when the insert is skipped and
            // is then passed to sendRequestDoneCoroutine on the main thread.
            var speakText = ""
            val chats = db.chatDao().snapshot()
            var msg = aiAnswer
            var answerQuestionId = questionId
            if (msg.trim().isEmpty()) {
                answerQuestionId = 0L //the default message is not linked to a question
                msg = getString(R.string.msgAnsNotFound)
            }
            var isInsert = true
            if (chats.isNotEmpty()) {
                isInsert = !chats[0].message!!.equals(msg, true)
            }
            if (isInsert) {
                db.chatDao()
                    .insert(Chat(msg, 1, System.currentTimeMillis(), answerQuestionId))
                if (speakText.isNotEmpty()) {
                    speakText += "\n"
                }
                speakText += msg
            }
            lifecycleScope.launch(Dispatchers.Main) {
                sendRequestDoneCoroutine(Ref.ObjectRef<String>().apply { element = speakText })
            }
        }
    }

    /**
     * A successful setup turns ads on, loads product prices and re-reads active subscriptions. Any
     * other response code turns ads off.
     */
    private fun connectBillingClient() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Billing is available
                    AppUtils.setAdsEnabled(true)
                    // Query available products
                    fetchSubscriptionProducts()
                    queryActiveSubscriptions()
                } else {
                    AppUtils.setAdsEnabled(false)
                }
            }

            // Each disconnect starts a new connection until the counter passes five.
            override fun onBillingServiceDisconnected() {
                // Retry the connection a few times
                billingRetryCount++
                if (billingRetryCount <= 5) {
                    connectBillingClient()
                } else {
                    AppUtils.setAdsEnabled(false)
                }
            }
        })
    }

    /**
     * Stops speech in progress when the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        tts?.stop()
    }

    /**
     * shutdown releases the speech engine; tts is not used again after this.
     */
    override fun onDestroy() {
        super.onDestroy()
        tts?.shutdown()
    }

    /**
     * The binding has to be inflated and set before anything that touches binding, and
     * billingClient has to be built before connectBillingClient runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ChatActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.setViewModel(chatState)
        binding.progressLayout.setViewModel(chatStateStore)
        binding.setClickHandler(createClickListener())
        binding.setTextWatcher(createInputWatcher())

        //Reset the daily counter when the date changes
        val currentDate = AppUtils.getCurrentDate()
        // When the stored date differs from today, a non-empty stored date with a counter above
        // zero calls markFirstTimeDone; in every case today's date is saved and the counter reset.
        // A first launch, with an empty stored date, only saves the date and a zero.
        if (currentDate != AppUtils.getCounterDate(mActivity)) {
            if (AppUtils.getCounterDate(mActivity).isNotEmpty()
                && AppUtils.getCounter(mActivity) > 0
            ) {
                AppUtils.markFirstTimeDone(mActivity)
            }
            AppUtils.saveCounterDate(mActivity, currentDate)
            AppUtils.saveCounter(mActivity, 0)
        }

        // Purchase updates go to createPurchasesListener. The billing library requires
        // enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(this)
            .setListener(createPurchasesListener())
            .enablePendingPurchases()
            .build()

        connectBillingClient()

        // Stable ids make RecyclerView rely on the adapter's getItemId to give each chat a fixed
        // id across list updates.
        chatAdapter.setHasStableIds(true)
        binding.rcChat.adapter = chatAdapter
        // Kept invisible until observeChatMessages has scrolled to the end, so the first layout
        // never shows the top of the history.
        binding.rcChat.visibility = View.INVISIBLE

        chatAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // Once the initial scroll is done, every insert smooth-scrolls to the last item;
                // while isScrollPending is still true, inserts do nothing here.
                if (chatAdapter.itemCount > 0 && !isScrollPending) {
                    binding.rcChat.smoothScrollToPosition(chatAdapter.itemCount - 1)
                }
            }
        })

        //Prepare the first messages in DB
        lifecycleScope.launch(Dispatchers.IO) {
            // When the intent carries a question and a non-empty answer, that pair is restored.
            // The answer extra is then emptied, so later checks in this activity see it as empty
            // and take the greeting branch. A question extra without an answer extra throws at the
            // !! call.
            db.chatDao().clear()
            if (intent.hasExtra("ques") && intent.getStringExtra("ans")!!
                    .isNotEmpty()
            ) { //Add previous Q&A
                isSendingRequest = true
                val ans = intent.getStringExtra("ans")
                intent.putExtra("ans", "")
                db.chatDao().removeLoading()
                val chats = db.chatDao().snapshot()
                // The pair is inserted unless the first snapshot row already has exactly the
                // answer text; this compare is case-sensitive, unlike the one in
                // handleSendRequestDone.
                if (!(chats.isNotEmpty() && chats[0].message.toString().equals(ans, false))) {
                    val questionId = db.chatDao().insert(Chat(
                                intent.getStringExtra("ques"), 0, System.currentTimeMillis(), 0))
                    db.chatDao().insert(Chat(ans, 1, System.currentTimeMillis(), questionId))
                }
            } else {
                // The greeting is the format string filled with getGreeting; type 2 marks it.
                val baseHelloMessage = getString(R.string.msgHeyBuddySecondTime)
                val helloString =
                    String.format(baseHelloMessage, AppUtils.getGreeting(mActivity))
                val chats = db.chatDao().snapshot()
                if (chats.isNotEmpty()) {
                    val lastChat = chats[0]
                    // The first snapshot row decides what happens: a type -1 loading row leaves
                    // the data as it is, a question or answer may get a new greeting, and an
                    // existing greeting is refreshed in place.
                    when (lastChat.type!!) {
                        -1 -> {
                            //Don't do anything, treat as a first time session
                        }

                        0, 1 -> {
                            val newMessage =
                                Chat(helloString, 2, System.currentTimeMillis(), 0)
                            // A new greeting is added only when the gap is over 3600000 ms. A last
                            // chat from 90 minutes ago gives 5400000 and gets one, while one from
                            // 20 minutes ago gives 1200000 and gets none.
                            val mills = newMessage.time!! - lastChat.time!!
                            db.chatDao().removeLoading()
                            if (mills > 1000 * 60 * 60 * 1) {
                                //Insert the greeting again when the last chat is older than an hour
                                db.chatDao().insert(newMessage)
                            }
                        }

                        2 -> {
                            // Rewriting the existing type 2 row keeps a single greeting and brings
                            // its text up to date.
                            if (lastChat.message != helloString) {
                                lastChat.message = helloString
                                db.chatDao().update(lastChat)
                            }
                        }
                    }
                } else {
                    db.chatDao().insert(
                            Chat(helloString, 2, System.currentTimeMillis(), 0))
                }
            }

            // onCreateCoroutine runs on the main thread only after the database has been prepared
            // above.
            lifecycleScope.launch(Dispatchers.Main) {
                onCreateCoroutine()
            }
        }

        //region MessageClickListener
        chatAdapter.setOnMessageClickListener { chat, view ->
            val clipboard =
                getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(
                getString(R.string.app_name),
                chat!!.message!!.toString()
            )
            clipboard.setPrimaryClip(clip)
            view.performHapticFeedback(
                HapticFeedbackConstants.CONFIRM,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            )
            Toast.makeText(mActivity, R.string.msgCopied, Toast.LENGTH_SHORT)
                .show()
        }
        //endregion

        //region TTS setup
        //Text to Speech engine init
        tts = TextToSpeech(mActivity) { status ->
            tts?.let {
                it.language = Locale.getDefault()
                it.setPitch(1f)
                it.setSpeechRate(1f)
            }
        }
        //endregion

        observeConnectivity()
        // When a registration is stored this loads settings and creates chatClient before any send
        // can use them.
        checkServerStatus()
        updateSpeakerIcon()

        // Posted so that the send state is worked out after the input view has been laid out with
        // any restored text.
        binding.etInput.post {
            updateSendButton()
        }

        // When the registered callback reports true and the list has items, a scroll to the last
        // item is posted so it runs after the pending layout.
        CallbackHelper.register(mActivity) {
            if(it) { //Scroll to the last message
                if (chatAdapter.itemCount > 0) {
                    binding.rcChat.post {
                        binding.rcChat.scrollToPosition(chatAdapter.itemCount - 1)
                    }
                }
            }
        }
    }

    /**
     * Same rule as the text watcher: the flag is true only when the input holds non-blank text.
     */
    private fun updateSendButton() {
        chatState.attachEnabled.set(
            !binding.etInput.text.toString().isBlank())
    }

    /**
     * Queries both subscription products. Every base plan becomes an entry keyed by its
     * basePlanId, holding the product id, the base plan id and the formatted price of its first
     * pricing phase, and the whole map is saved through savePlanPrices. A base plan id shared by
     * both products keeps only the last entry, and a product without offer details throws.
     */
    private fun fetchSubscriptionProducts() {
        productDetails.clear()
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("basic_membership")
                        .setProductType(
                            BillingClient.ProductType.SUBS)
                        .build(),
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("advanced_membership")
                        .setProductType(
                            BillingClient.ProductType.SUBS)
                        .build()
                )
            )
            .build()

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
            object : ProductDetailsResponseListener {
                override fun onProductDetailsResponse(
                    billingResult: BillingResult,
                    productDetailsList: MutableList<ProductDetails>,
                ) {
                    val productIDs: HashMap<String, HashMap<String, String>> = hashMapOf()
                    productDetailsList.forEach { productDetails ->
                        this@ChatActivity.productDetails.add(productDetails)
                        productDetails.subscriptionOfferDetails!!.forEach {
                            val detail = hashMapOf<String, String>()
                            detail["baseId"] =
                                productDetails.productId //Full product id like basic_membership
                            detail["productId"] =
                                it.basePlanId //base plan id of each subscription product
                            detail["price"] =
                                it.pricingPhases.pricingPhaseList[0].formattedPrice
                            productIDs[it.basePlanId] = detail //each products prices
                        }
                    }
                    AppUtils.savePlanPrices(mActivity, productIDs) //save prices of plans
                }
            })
    }

    /**
     * Among purchased subscriptions the last product seen wins until advanced_membership appears,
     * after which it stays: [basic, advanced] and [advanced, basic] both give ADVANCE, while
     * [basic] gives BASIC and none gives FREE. A plan that differs from the saved one is saved and
     * reloads settings; otherwise only the loading indicator is hidden.
     */
    fun queryActiveSubscriptions() {
        try {
            val params = QueryPurchasesParams.newBuilder().setProductType(
                    BillingClient.ProductType.SUBS)
                    .build()

            this.billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
                val purchasesArray = JSONArray()
                var membershipProduct = ""
                for (purchase in purchases) {
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        for (product in purchase.products) {
                            if (membershipProduct != "advanced_membership") {
                                membershipProduct = product
                            }
                        }
                        val purchaseData = AppUtils.purchaseToJson(purchase)
                        purchasesArray.put(purchaseData)
                    }
                }
                // Every purchased subscription is saved as JSON; registerDevice later sends this
                // JSON to the backend.
                AppUtils.setChatJson(purchasesArray.toString()) //save all active memberships

                //Membership
                val historyMembership = if (membershipProduct == "advanced_membership") {
                    MembershipType.ADVANCE.ordinal
                } else if (membershipProduct == "basic_membership") {
                    MembershipType.BASIC.ordinal
                } else {
                    MembershipType.FREE.ordinal
                }

                if (AppUtils.getCurrentPlan(mActivity) != historyMembership) {

                    AppUtils.saveCurrentPlan(mActivity, historyMembership)

                    // runOnUiThread moves the UI work to the main thread, whatever thread the
                    // purchases callback runs on.
                    runOnUiThread {
                        //Reload Settings and update UI
                        loadSettings()
                    }
                } else {
                    runOnUiThread {
                        // Hide progressbar
                        hideLoading()
                    }
                }
            }
        } catch (e: Exception) {
            //Fall back to the free plan; reload settings only when the saved plan changes
            if (AppUtils.getCurrentPlan(mActivity) != MembershipType.FREE.ordinal) {
                AppUtils.saveCurrentPlan(mActivity, MembershipType.FREE.ordinal)
                runOnUiThread {
                    //Reload Settings and update UI
                    loadSettings()
                }
            } else {
                runOnUiThread {
                    // Hide progressbar
                    hideLoading()
                }
            }
        }
    }

    /**
     * Only purchased purchases that haven't been acknowledged are acknowledged; subscriptions are
     * re-read right after, so the saved plan and settings follow the new purchase.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
            !purchase.isAcknowledged) {
            val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            billingClient.acknowledgePurchase(acknowledgeParams, createAcknowledgeListener())
            queryActiveSubscriptions()
        }
    }

    /**
     * Called from IO coroutines; the type -1 row with a zero time is the loading placeholder.
     */
    private fun insertLoadingChat() {
        db.chatDao().insert(Chat("", -1, 0, 0))
    }

    //region Retrieve Settings i.e Registration
    fun registerDevice(mode: Int = 0) {
        //mode 1 shows errors to the user and taps send again after registration
        if (isRegistering) {
            return
        }
        // Set before the call is enqueued; on Android, Retrofit delivers enqueue callbacks on the
        // main thread, which is where they touch the UI and the flag.
        isRegistering = true
        // Sends the app signature, package name, action name, device id, app version, SDK level,
        // manufacturer, model, country, a fixed "0", the saved plan and the saved purchase JSON.
        ApiClient.apiService().registerDevice(
                AppUtils.getAppSignature(mActivity),
                packageName,
                "registerDevice",
                AppUtils.getAndroidId(mActivity),
                AppUtils.getAppVersionCode(mActivity),
                AppUtils.getSdkVersion(),
                AppUtils.getManufacturerName(),
                AppUtils.getDeviceModel(),
                AppUtils.getCountryIso(mActivity),
                "0",
                AppUtils.getCurrentPlan(mActivity).toString(),
                AppUtils.getChatJson() // active purchases
            ).enqueue(object : Callback<RegisterDeviceResponse?> {
                override fun onResponse(
                    call: Call<RegisterDeviceResponse?>,
                    response: Response<RegisterDeviceResponse?>,
                ) {
                    isRegistering = false
                    if (mActivity.isFinishing || mActivity.isDestroyed) {
                        //Activity is closing
                        return
                    }
                    // An HTTP error or an empty body shows a toast only in mode 1, and in every
                    // mode hands off to registerDeviceResponseCoroutine on IO.
                    if (!response.isSuccessful || response.body() == null) {
                        //Handle error
                        if (mode == 1) Toast.makeText(mActivity, R.string.msg_something_wrong_try_again,
                                Toast.LENGTH_SHORT
                            ).show()
                        lifecycleScope.launch(Dispatchers.IO) { registerDeviceResponseCoroutine() }
                        return
                    }
                    AppUtils.logWithClassName(mActivity, "registerDevice response = ${response.body()}")

                    val data = response.body()!!
                    // Only status exactly 1 counts as success; in mode 1 the server's message is
                    // shown when it has one, with the generic error as fallback.
                    if (data.status == null || data.status != 1) {
                        if (mode == 1) {
                            Toast.makeText(mActivity, data.message ?: getString(R.string.msg_something_wrong_try_again), Toast.LENGTH_SHORT).show()
                        }
                        lifecycleScope.launch(Dispatchers.IO) { registerDeviceResponseThirdCoroutine() }
                        return
                    }

                    val registerResponseIn = response.body()

                    if (registerResponseIn != null) {
                        // On success the flag and the response are saved first, so
                        // checkServerStatus now loads settings and creates the client. In mode 1
                        // the send view is clicked again, which re-enters sendMessage and passes
                        // its registration check this time.
                        AppUtils.setAppRated(true)
                        AppUtils.saveRegisteredDevice(mActivity, registerResponseIn) // new response
                        checkServerStatus()
                        if (mode == 1) {
                            AppUtils.setFirstClick(true)
                            binding.ivSettings.callOnClick()
                        }
                    } else {
                        //Handle error
                        if (mode == 1) Toast.makeText(mActivity, R.string.msg_something_wrong_try_again,
                                Toast.LENGTH_SHORT
                            ).show()
                        lifecycleScope.launch(Dispatchers.IO) { registerDeviceResponseFourthCoroutine() }
                    }
                }

                // A network failure clears the guard, logs the error, shows a toast only in mode 1
                // and hands off to registerDeviceFailureCoroutine.
                override fun onFailure(call: Call<RegisterDeviceResponse?>, t: Throwable) {
                    isRegistering = false
                    if (mActivity.isFinishing || mActivity.isDestroyed) {
                        //Activity is closing
                        return
                    }
                    AppUtils.logWithClassName(mActivity, "registerDevice Fail = ${t.message}")
                    if (mode == 1) Toast.makeText(mActivity, R.string.msg_something_wrong_try_again,
                            Toast.LENGTH_SHORT
                        ).show()
                    lifecycleScope.launch(Dispatchers.IO) { registerDeviceFailureCoroutine() }

                }

            })
    }

    /**
     * The ivSend view shows whether spoken replies are on, as read from getCanSpeak.
     */
    private fun updateSpeakerIcon() {
        binding.ivSend.setImageResource(
                if (AppUtils.getCanSpeak(mActivity)) R.drawable.ic_speak
                else R.drawable.ic_speak_disable)
    }

    /**
     * Returns early until a registration exists. Otherwise it loads settings and builds the client
     * with 60-second socket, connect and request timeouts, a token from buildTextFromIds and
     * ApiClient.openAiUrl as host. Any exception thrown in the try, such as a null serverState, is
     * caught, and the update check then doesn't run.
     */
    private fun checkServerStatus() {
        if (!AppUtils.getAppRated()) {
            //Register not successfully done
            return
        }
        try {
            //Check server status
            val registerResult = AppUtils.getRegisteredDevice(mActivity)
            if (registerResult == null) {
                //Register not successfully done
                return
            }
            loadSettings()
            val privateToken = AppUtils.buildTextFromIds(mActivity)
            val timeOutClient = Timeout(
                socket = 60.seconds, connect = 60.seconds, request = 60.seconds
            )
            chatClient = OpenAI(
                OpenAIConfig(privateToken, timeout = timeOutClient, host = OpenAIHost(baseUrl = ApiClient.openAiUrl))
            )
            // serverState is checked first, so its message wins when both values are 1; a result
            // of 0 means no dialog. The dialog can't be cancelled, and its button finishes the
            // activity.
            val errorTextId = if (registerResult.serverState!! == 1) {
                R.string.msgServerState
            } else
                if (registerResult.canUserRequest!! == 1) {
                    R.string.msgCanUserRequest
                } else {
                    0
                }
            if (errorTextId > 0) {
                //Show error dialog to user
                AppUtils.showInfoDialog(
                        mActivity,
                        getString(errorTextId),
                        getString(R.string.textClose),
                        object : CustomAlertListener {
                            override fun onPositiveClick() {
                                finish()
                            }
                        }).setCancelable(false)
            }
            checkAppUpdate()
        } catch (e: Exception) {
        }

    }

    /**
     * The elvis expression returns the result of hideLoading when no registration is stored.
     * Otherwise the plan picks the basic, advance or free limits, and a missing entry throws. The
     * input length is capped at promtTokens times four characters, so 250 allows 1000 characters;
     * an unparsable value leaves the current filters in place.
     */
    fun loadSettings() {
        //Registration success, user can request questions, load settings; before it there is none to load
        settings = AppUtils.getRegisteredDevice(mActivity) ?: return hideLoading()
        limits = when (AppUtils.getCurrentPlan(mActivity)) {
            MembershipType.BASIC.ordinal -> settings.data!!.requestPlans!!.basic
            MembershipType.ADVANCE.ordinal -> settings.data!!.requestPlans!!.advance
            else -> settings.data!!.requestPlans!!.free
        }!!
        try {
            binding.etInput.filters =
                arrayOf(InputFilter.LengthFilter(limits.promtTokens!!.toInt() * 4))
        } catch (e: Exception) {
        }
        hideLoading()
    }

    /**
     * Clears the loading flag bound to the layout.
     */
    fun hideLoading() {
        chatState.loading.set(false)
    }
    //endregion

    private fun observeConnectivity() {
        // When the network comes back the offline dialog is dismissed and forgotten, and an
        // unregistered device starts a silent registration in mode 0.
        ConnectivityLiveData(mActivity).observe(this) { isConnected ->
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
     * isDoubleClick drops rapid repeat taps before any branch runs; each view is matched by
     * identity against the binding.
     */
    private fun createClickListener(): View.OnClickListener {
        return View.OnClickListener { view ->
            if (AppUtils.isDoubleClick()) {
                return@OnClickListener
            }
            when (view) {
                binding.ivClear -> { //Setting
                    startActivity(Intent(mActivity, SettingActivity::class.java))
                }

                binding.ivSend -> { //Voice On/Off
                    tts?.stop()
                    AppUtils.setSoundEnabled(mActivity, !AppUtils.getCanSpeak(mActivity))
                    updateSpeakerIcon()
                }

                binding.ivEmoji -> { //Premium
                    activityLauncher.launch(Intent(mActivity, PremiumActivity::class.java))
                }

                binding.ivAttach -> { //Help
                    // A RESULT_OK result that carries data puts its msg text into the input and
                    // moves the cursor to the end.
                    activityLauncher.launchForResult(Intent(mActivity, ChatHelpActivity::class.java)) { result ->
                        if (result.resultCode == RESULT_OK && result.data != null) {
                            binding.etInput.setText(result.data!!.getStringExtra("msg"))
                            binding.etInput.setSelection(binding.etInput.text!!.length)
                        }
                    }
                }

                // Asks for free-form recognition in the default locale. The first recognised
                // result replaces the input, and a missing results list throws. An exception
                // raised while launching is shown as a toast.
                binding.ivMic -> { //Mic
                    AppUtils.hideKeyboard(mActivity)
                    val sttIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                        putExtra(
                            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                        )
                        putExtra(
                            RecognizerIntent.EXTRA_LANGUAGE,
                            Locale.getDefault().toLanguageTag()
                        )
                        putExtra(
                            RecognizerIntent.EXTRA_PROMPT,
                            getString(R.string.textSpeakToText)
                        )
                    }
                    try {
                        activityLauncher.launchForResult(sttIntent) { result ->
                            if (result.resultCode == RESULT_OK && result.data != null) {
                                val txtInput = result.data!!
                                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                                binding.etInput.setText(Objects.requireNonNull(txtInput)!![0])
                                binding.etInput.setSelection(binding.etInput.text!!.length)
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        Toast.makeText(mActivity, e.localizedMessage!!, Toast.LENGTH_SHORT).show()
                    }
                    binding.ivMic.performHapticFeedback(
                        HapticFeedbackConstants.CONFIRM,
                        HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                    )
                }

                // The ivSettings view is the send control and runs the checks in sendMessage.
                binding.ivSettings -> { //Send message
                    sendMessage()
                }
            }
        }
    }

    /**
     * Each list from the DAO's LiveData goes to the adapter. While isScrollPending is true, the
     * commit callback posts two scrolls to the end 100 ms apart, and only the second clears the
     * flag and makes the list visible. Lists submitted in between schedule more scrolls.
     */
    fun observeChatMessages() {
        //Observe the saved chats
        val liveData: LiveData<List<Chat>> =
            db.chatDao().all
        liveData.observe(this) { chats ->
            chats?.let { chatList ->
                chatAdapter.submitList(chatList) {
                    //Scroll to the latest chat
                    if (isScrollPending && chatAdapter.itemCount > 0) {
                        if (chatAdapter.itemCount > 0) {
                            try {
                                binding.rcChat.postDelayed({
                                    binding.rcChat.scrollToPosition(chatAdapter.itemCount - 1)
                                    binding.rcChat.postDelayed({
                                        isScrollPending = false
                                        binding.rcChat.scrollToPosition(chatAdapter.itemCount - 1)
                                        binding.rcChat.visibility = View.VISIBLE
                                    }, 100)
                                }, 100)
                            } catch (e: Exception) {
                                isScrollPending = false
                            } catch (e: Error) {
                                isScrollPending = false
                            }
                        } else isScrollPending = false
                    }
                }
            }
        }
    }

    /**
     * Creates a new manager on every call. The update is flexible unless the stored registration
     * has appUpdateState 1, which makes it immediate with its own request code. The flow starts
     * and the install listener is registered only when an update is available.
     */
    private fun checkAppUpdate() {

        // Create an AppUpdateManager using the Context
        appUpdateManager = AppUpdateManagerFactory.create(mActivity)


        var updateType: Int = AppUpdateType.FLEXIBLE
        var updateRequestCode = flexibleUpdateRequestCode
        val registerDevice = AppUtils.getRegisteredDevice(mActivity)
        if (registerDevice != null) { //ensure we get appUpdateState value
            if (registerDevice.appUpdateState!! == 1) {
                updateType = AppUpdateType.IMMEDIATE
                updateRequestCode = immediateUpdateRequestCode
            }
        }
        // Returns an intent object that you use to check for an update.
        val appUpdateInfoTask = appUpdateManager!!.appUpdateInfo

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability()
                == UpdateAvailability.UPDATE_AVAILABLE
            ) {
                try {
                    // Start the update.
                    appUpdateManager!!.startUpdateFlowForResult(
                        appUpdateInfo,
                        updateType,
                        mActivity,
                        updateRequestCode
                    )
                    appUpdateManager!!.registerListener(installStateListener)
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Only an OK result with a non-null purchase list is handled; each purchase goes through
     * acknowledgePurchase.
     */
    private fun createPurchasesListener(): PurchasesUpdatedListener {
        return PurchasesUpdatedListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (purchase in purchases) {
                    acknowledgePurchase(purchase)
                }
            }
        }
    }

    /**
     * The listener ignores the acknowledge result; the plan is refreshed by the query that
     * acknowledgePurchase starts right after.
     */
    private fun createAcknowledgeListener(): AcknowledgePurchaseResponseListener {
        return AcknowledgePurchaseResponseListener { }
    }

    /**
     * Only onTextChanged does any work, keeping attachEnabled in step with the input on every
     * edit.
     */
    private fun createInputWatcher(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                chatState.attachEnabled.set(!binding.etInput.text.toString().isBlank())
            }

            override fun afterTextChanged(s: Editable?) {}
        }
    }
}
