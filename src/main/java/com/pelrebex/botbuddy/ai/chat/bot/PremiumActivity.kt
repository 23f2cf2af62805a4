/*
 * Runs the premium subscription screen: it connects to Google Play Billing, loads the subscription
 * offers and their prices, and starts a purchase for the plan picked in the UI. Offer prices are
 * cached through AppUtils so the labels are filled before Play replies. The purchasing flag links
 * launchPurchase to the purchases listener, so only a flow started here is acknowledged and
 * reported. After a purchase is acknowledged, the active membership is reloaded and the purchase
 * is sent to the backend, and the screen then closes with RESULT_OK.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import api.ApiClient
import base.BaseActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import app.ui.binding.ActivityPremiumBinding
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import model.ApiMessageResponse
import viewmodel.ChatHistoryStore
import viewmodel.ChatState
import utils.AppUtils
import utils.MembershipType

class PremiumActivity : BaseActivity() {
    lateinit var binding: ActivityPremiumBinding
    /**
     * Counts billing disconnections over the activity's whole life. It is only ever incremented,
     * so after five reconnect attempts no more are made.
     */
    var retryCount: Int = 0
    lateinit var billingClient: BillingClient
    /**
     * The offers entry chosen by launchPurchase. It is read again by handlePurchase to match the
     * product and by updatePurchase to send the plan id.
     */
    private var selectedPlan: HashMap<String, String>? = null
    /**
     * True only while a billing flow launched by launchPurchase is pending. The purchases listener
     * ignores every result while it is false.
     */
    private var purchasing: Boolean = false
    /**
     * Its primaryPlanSelected flag picks between the basic and advanced price sets. Its
     * secondaryPlanSelected flag picks the weekly or monthly period for the purchase and the
     * expiry date.
     */
    private val selection = ChatState()
    var loading = ChatHistoryStore()
        private set
    private val productDetails: ArrayList<ProductDetails> = arrayListOf()
    /**
     * Keyed by base plan id. For example, offers["basicweekly"] holds baseId = the product id
     * "basic_membership", productId = "basicweekly", and price = the formatted price of the first
     * pricing phase.
     */
    private var offers: HashMap<String, HashMap<String, String>> = hashMapOf()
    /**
     * Product id to purchase token for each owned subscription, filled by queryPurchases.
     * launchPurchase uses it to replace a subscription of the same product.
     */
    private var purchaseTokens: HashMap<String, String> = hashMapOf()

    // The acknowledgement result is not used
    private val acknowledgeListener = AcknowledgePurchaseResponseListener { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPremiumBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.plan = selection
        binding.progressLayout.setViewModel(loading)
        // Prices saved by an earlier queryProducts fill the labels right away. The fresh query
        // later overwrites them.
        offers = AppUtils.getPlanPrices(currentActivity())
        updatePriceLabels()
        billingClient = BillingClient.newBuilder(this)
            .setListener(createPurchaseListener())
            .enablePendingPurchases()
            .build()
        // The client must be built before connecting. Products and purchases are only queried once
        // setup succeeds.
        connectBilling()
        binding.clickListener = createClickListener()
        registerBackCallback()

        // When opened with isFromHome set to true, the close button stays hidden for 2000 ms. The
        // delayed task checks that the activity is still alive before touching the view.
        if (intent.hasExtra("isFromHome") && intent.getBooleanExtra("isFromHome", false)) {
            binding.ivClose.visibility = View.GONE
            Handler(Looper.getMainLooper()).postDelayed({
                if (!currentActivity().isFinishing && !currentActivity().isDestroyed) {
                    binding.ivClose.visibility = View.VISIBLE
                }
            }, 2000)
        }
    }

    private fun connectBilling() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // The ads flag follows billing availability: true after a successful setup, and
                // false on a setup failure or after the retries run out.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready: load the products and the current purchases
                    AppUtils.setAdsEnabled(true)
                    queryProducts()
                    queryPurchases()
                } else {
                    AppUtils.setAdsEnabled(false)
                }
            }

            override fun onBillingServiceDisconnected() {
                // Reconnect, giving up after five attempts
                retryCount++
                if (retryCount <= 5) {
                    connectBilling()
                } else {
                    AppUtils.setAdsEnabled(false)
                }
            }
        })
    }

    private fun queryProducts() {
        // Both collections are cleared so that a repeated query does not append duplicates. The
        // cached prices are only replaced when the reply arrives.
        productDetails.clear()
        offers.clear()

        val arrayListProduct = ArrayList<QueryProductDetailsParams.Product>()
        arrayListProduct.add(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("basic_membership")
                .setProductType(BillingClient.ProductType.SUBS).build()
        )
        arrayListProduct.add(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("advanced_membership")
                .setProductType(BillingClient.ProductType.SUBS).build()
        )
        val productDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(arrayListProduct).build()
        billingClient.queryProductDetailsAsync(productDetailsParams) { _, productDetailsList ->
            for (details in productDetailsList) {
                productDetails.add(details)
                for (offer in details.subscriptionOfferDetails!!) {
                    val values: HashMap<String, String> = hashMapOf()
                    values["baseId"] = details.productId
                    values["productId"] = offer.basePlanId
                    values["price"] = offer.pricingPhases.pricingPhaseList[0].formattedPrice
                    offers[offer.basePlanId] = values
                }
            }
            AppUtils.savePlanPrices(currentActivity(), offers)
            // Views may only be changed on the main thread, and this callback is not assumed to
            // run there.
            runOnUiThread { updatePriceLabels() }
        }
    }

    private fun launchPurchase(productId: String) {
        try {
            // An id missing from offers leaves selectedPlan null. The following `!!` then throws,
            // and the catch shows the purchase error toast.
            selectedPlan = offers[productId]
            var token = ""
            var detail: ProductDetails? = null
            // Takes the token of the first offer whose base plan id matches. The outer loop stops
            // on the product that owns it, so token and detail always come from the same product.
            for (details in productDetails) {
                for (offer in details.subscriptionOfferDetails!!) {
                    if (offer.basePlanId == selectedPlan!!["productId"]) {
                        token = offer.offerToken
                        break
                    }
                }
                if (token.isNotEmpty()) {
                    detail = details
                    break
                }
            }
            if (token.isNotEmpty() && detail != null) {
                val productDetailsParamsList =
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(detail)
                            .setOfferToken(token)
                            .build()
                    )
                val builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(
                    productDetailsParamsList
                )
                // An existing subscription of this product is replaced
                purchaseTokens[detail.productId]?.let {
                    val updateParams =
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(
                            it
                        )
                            .setReplaceProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_FULL_PRICE)
                            .build()
                    builder.setSubscriptionUpdateParams(updateParams)
                }
                // Set before launching so that the purchases listener accepts the result of this
                // flow.
                purchasing = true
                billingClient.launchBillingFlow(currentActivity(), builder.build())
            } else {
                Toast.makeText(currentActivity(), R.string.msgErrorPurchase, Toast.LENGTH_SHORT)
                    .show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(currentActivity(), R.string.msgErrorPurchase, Toast.LENGTH_SHORT).show()
        } catch (e: Error) {
            e.printStackTrace()
            Toast.makeText(currentActivity(), R.string.msgErrorPurchase, Toast.LENGTH_SHORT).show()
        }
    }

    private fun queryPurchases() {
        // Rebuilt from scratch so that subscriptions which are no longer owned drop out of
        // purchaseTokens.
        purchaseTokens.clear()
        val queryPurchasesParams =
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
        billingClient.queryPurchasesAsync(queryPurchasesParams.build()) { _, purchaseList ->
            var productId = ""
            for (purchase in purchaseList) {
                // Purchases in other states, such as pending ones, add no token and do not affect
                // the saved plan.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    for (id in purchase.products) {
                        AppUtils.logWithClassName(
                            currentActivity(),
                            "product = $id, purchaseToken = ${purchase.purchaseToken}, purchaseTime = ${purchase.purchaseTime}"
                        )
                        purchaseTokens[id] = purchase.purchaseToken

                        // The advanced membership wins over any other active product
                        if (productId != "advanced_membership") {
                            productId = id
                        }
                    }
                }
            }
            // The plan is stored as a MembershipType ordinal. No PURCHASED subscription leaves
            // productId empty, which saves FREE.
            AppUtils.saveCurrentPlan(
                currentActivity(), when (productId) {
                    "advanced_membership" -> MembershipType.ADVANCE.ordinal
                    "basic_membership" -> MembershipType.BASIC.ordinal
                    else -> MembershipType.FREE.ordinal
                }
            )
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Only a new, unacknowledged purchase that contains the product id saved as baseId for the
        // chosen plan is handled. purchasing stays true for any other purchase.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && selectedPlan != null && purchase.products
                .contains(selectedPlan!!["baseId"]) && !purchase.isAcknowledged
        ) {
            purchasing = false
            val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient.acknowledgePurchase(acknowledgeParams, acknowledgeListener)
            // Refreshes purchaseTokens and the saved membership after the new purchase.
            queryPurchases()
            // The backend call and its progress view are started on the main thread.
            runOnUiThread {
                updatePurchase(purchase)
            }
        }
    }

    private fun updatePurchase(purchase: Purchase) {
        // The start date comes from the purchase time. The expiry is counted from the current
        // time: 7 days later when the weekly period is selected, otherwise one calendar month
        // later.
        val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        val startDate = sdf.format(purchase.purchaseTime)
        val calendar = Calendar.getInstance()
        if (selection.secondaryPlanSelected.get()) {
            calendar.add(Calendar.DAY_OF_MONTH, 7)
        } else {
            calendar.add(Calendar.MONTH, 1)
        }
        val expireDate = sdf.format(calendar.time)
        val purchaseToken = purchase.purchaseToken
        val orderId = purchase.orderId
        AppUtils.logWithClassName(
            currentActivity(),
            "updatePurchase purchaseToken = $purchaseToken, purchaseTime = ${purchase.purchaseTime}"
        )
        // Bound to progressLayout. Both callbacks switch it off unless the activity is already
        // going away.
        loading.showProgress.set(true)
        ApiClient.apiService().updatePurchase(
            AppUtils.getAndroidId(currentActivity()),
            packageName,
            "updatePurchase",
            AppUtils.getAppSignature(currentActivity()),
            AppUtils.getAppVersionCode(currentActivity()),
            AppUtils.getSdkVersion(),
            AppUtils.getManufacturerName(),
            AppUtils.getDeviceModel(),
            AppUtils.getCountryIso(currentActivity()),
            "0",
            selectedPlan!!["productId"],
            startDate,
            expireDate,
            purchaseToken,
            orderId,
        ).enqueue(object : Callback<ApiMessageResponse> {
            override fun onResponse(
                call: Call<ApiMessageResponse>,
                response: Response<ApiMessageResponse>,
            ) {
                // The callback can arrive after the screen has closed. Returning early avoids
                // touching a finishing or destroyed activity.
                if (currentActivity().isFinishing || currentActivity().isDestroyed) {
                    return
                }
                loading.showProgress.set(false)
                // The response body is only logged. A reply that is not successful still ends in
                // the success message below.
                if (response.isSuccessful && response.body() != null) {
                    AppUtils.logWithClassName(
                        currentActivity(),
                        "updatePurchase response = ${response.body()}"
                    )
                }
                showPurchaseSuccess()
            }

            override fun onFailure(call: Call<ApiMessageResponse>, t: Throwable) {
                if (currentActivity().isFinishing || currentActivity().isDestroyed) {
                    return
                }
                loading.showProgress.set(false)
                AppUtils.logWithClassName(currentActivity(), "updatePurchase Fail = ${t.message}")
                // A network failure also ends in the success message and closes the screen, after
                // logging the error.
                showPurchaseSuccess()
            }

        })
    }

    private fun showPurchaseSuccess() {
        Toast.makeText(currentActivity(), R.string.msgSuccessPurchase, Toast.LENGTH_SHORT).show()
        // RESULT_OK tells the launching screen that a purchase finished, just before this activity
        // closes.
        setResult(RESULT_OK)
        finish()
    }

    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
    }

    private fun createPurchaseListener(): PurchasesUpdatedListener {
        return PurchasesUpdatedListener { billingResult, list ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    list?.forEach { purchase ->
                        if (purchasing) {
                            handlePurchase(purchase)
                        }
                    }
                }

                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    // Clearing the flag means that any later callback for this flow is ignored.
                    if (purchasing) {
                        purchasing = false

                        Toast.makeText(currentActivity(), R.string.textCancelled, Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                else -> {
                    if (purchasing) {
                        purchasing = false
                        Toast.makeText(currentActivity(), R.string.msgErrorPurchase, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        }
    }

    private fun createClickListener(): View.OnClickListener {
        return View.OnClickListener {
            // Repeated taps in quick succession are dropped, so one tap cannot launch two billing
            // flows.
            if (AppUtils.isDoubleClick()) return@OnClickListener
            if (it == binding.ivClose) {
                // Routes through the back dispatcher, so the close button and the system back
                // button both end in finish().
                onBackPressedDispatcher.onBackPressed()
            } else if (it == binding.cvPlan2) {
                // Switching membership changes which price set is shown, so the labels are
                // refreshed. Switching period does not, because both periods are shown at once.
                if (!selection.primaryPlanSelected.get()) {
                    selection.primaryPlanSelected.set(true)

                    updatePriceLabels()
                }
            } else if (it == binding.cvPlan1) {
                if (selection.primaryPlanSelected.get()) {
                    selection.primaryPlanSelected.set(false)

                    updatePriceLabels()
                }
            } else if (it == binding.cvPlan5) {
                if (!selection.secondaryPlanSelected.get()) {
                    selection.secondaryPlanSelected.set(true)
                }
            } else if (it == binding.cvPlan4) {
                if (selection.secondaryPlanSelected.get()) {
                    selection.secondaryPlanSelected.set(false)
                }
            } else if (it == binding.cvPlan3) {
                // Selected membership means the basic plan, selected period means weekly
                val productId = if (selection.primaryPlanSelected.get()) {
                    if (selection.secondaryPlanSelected.get()) {
                        "basicweekly"
                    } else {
                        "basicmonthly"
                    }
                } else {
                    if (selection.secondaryPlanSelected.get()) {
                        "advancedweekly"
                    } else {
                        "advancedmonthly"
                    }
                }
                // For example, advanced with the weekly period gives "advancedweekly", which must
                // be a key in offers.
                launchPurchase(productId)
            }
        }
    }

    private fun updatePriceLabels() {
        // tvDescription shows the weekly price and tvPrice shows the monthly price. A key missing
        // from offers leaves that label as it was.
        if (selection.primaryPlanSelected.get()) {
            if (offers.containsKey("basicweekly")) {
                binding.tvDescription.text = offers["basicweekly"]!!["price"].toString()
            }
            if (offers.containsKey("basicmonthly")) {
                binding.tvPrice.text = offers["basicmonthly"]!!["price"].toString()
            }
        } else {
            if (offers.containsKey("advancedweekly")) {
                binding.tvDescription.text = offers["advancedweekly"]!!["price"].toString()
            }
            if (offers.containsKey("advancedmonthly")) {
                binding.tvPrice.text = offers["advancedmonthly"]!!["price"].toString()
            }
        }
    }
}
