/*
 * Runs the launch screen. It connects to Play Billing, derives the user's plan from owned
 * subscriptions and registers the device with the backend, while a one-shot GIF plays. The flags
 * registering and imageLoaded join these two paths: whichever finishes second calls
 * navigateToHome. A billing setup failure or a purchase query exception saves the free plan before
 * registering. Subscription prices are queried alongside the purchases and saved for other
 * screens. AppUtils' banner-loaded flag is reset in onCreate and then used as a guard, so
 * registerDevice runs only once per launch.
 */
package com.pelrebex.botbuddy.ai.chat.bot

import utils.AppUtils
import utils.MembershipType
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import app.data.RegisterDeviceResponse
import app.ui.binding.SplashBinding
import base.BaseActivity
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import api.ApiClient

class SplashActivity : BaseActivity() {

    lateinit var binding: SplashBinding
    /**
     * Counts billing disconnects. Reconnection is attempted only while it stays at 5 or below.
     */
    var retryCount = 0
    /**
     * Starts true so an animation that ends before the backend replies does not navigate too
     * early.
     */
    var registering = true
    var imageLoaded = false
    private lateinit var billingClient: BillingClient
    /**
     * Holds the ProductDetails from the latest query response. It is cleared before each new
     * query.
     */
    private val productDetailsList = ArrayList<ProductDetails>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Clears the once-only guard used by registerDevice for this launch.
        AppUtils.setBannerLoaded(false)

        billingClient = BillingClient.newBuilder(this)
            .setListener(createPurchasesListener())
            .enablePendingPurchases()
            .build()

        // Billing and the animation start together, and neither waits for the other.
        startBillingConnection()
        loadSplashAnimation()
    }

    private fun navigateToHome() {
        val intent = Intent(activity, HomeActivity::class.java)
        // CLEAR_TOP plus finish removes the splash screen from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        activity.finish()
    }

    private fun startBillingConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // On OK, the purchases query leads to registerDevice through handlePurchases. On
                // any other code, the free plan is saved and registration starts directly.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    AppUtils.setAdsEnabled(true)
                    queryProductDetails()
                    queryPurchases()
                } else {
                    AppUtils.setAdsEnabled(false)
                    AppUtils.saveCurrentPlan(activity, MembershipType.FREE.ordinal)
                    registerDevice()
                }
            }

            override fun onBillingServiceDisconnected() {
                // For example, the sixth disconnect raises retryCount to 6, stops reconnecting and
                // turns ads off.
                retryCount++
                if (retryCount <= 5) {
                    startBillingConnection()
                } else {
                    AppUtils.setAdsEnabled(false)
                }
            }
        })
    }

    private fun queryProductDetails() {
        // The lambda parameter below shadows this field, which is why the callback adds to it
        // through this.
        productDetailsList.clear()

        val productList = mutableListOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("basic_membership")
                .setProductType("subs")
                .build(),
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("advanced_membership")
                .setProductType("subs")
                .build()
        )

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            val prices = HashMap<String, HashMap<String, String>>()
            for (productDetails in productDetailsList) {
                this.productDetailsList.add(productDetails)
                // The !! makes any returned subscription product without offer details throw
                // inside this callback.
                val offers = productDetails.subscriptionOfferDetails!!
                for (offer in offers) {
                    val priceInfo = HashMap<String, String>()
                    priceInfo["baseId"] = productDetails.productId
                    priceInfo["productId"] = offer.basePlanId
                    priceInfo["price"] = offer.pricingPhases.pricingPhaseList[0].formattedPrice
                    // Entries are keyed by base plan id, so a later offer with the same base plan
                    // id overwrites an earlier one. Only the first pricing phase's formatted price
                    // is kept.
                    prices[offer.basePlanId] = priceInfo
                }
            }
            // Saved whatever billingResult reports, including an empty map.
            AppUtils.savePlanPrices(activity, prices)
        }
    }

    private fun queryPurchases() {
        // Only a synchronous exception from the call reaches the fallback. Callback outcomes all
        // go to handlePurchases.
        try {
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType("subs").build()
            ) { billingResult, purchases -> handlePurchases(purchases) }
        } catch (e: Exception) {
            AppUtils.saveCurrentPlan(activity, MembershipType.FREE.ordinal)
            registerDevice()
        }
    }

    private fun handlePurchases(purchaseList: List<Purchase>) {
        val jsonArray = JSONArray()
        var productId = ""
        // Only entries whose purchaseState equals 1 (PURCHASED) count toward the plan and are stored.
        for (purchase in purchaseList) {
            AppUtils.logWithClassName(activity, "purchase = " + purchase.originalJson)
            if (purchase.purchaseState == 1) {
                // Example: purchased products basic then advanced end as advanced_membership, and
                // advanced then basic also stays advanced_membership.
                for (product in purchase.products) {
                    // once an advanced membership is found it is kept
                    if (productId != "advanced_membership") {
                        productId = product
                    }
                }
                jsonArray.put(AppUtils.purchaseToJson(purchase))
            }
        }
        // Stored even when no purchase qualifies, in which case the value is an empty JSON array.
        AppUtils.setChatJson(jsonArray.toString())
        // An empty productId, or any id other than the two known ones, maps to FREE.
        val plan = if (productId == "advanced_membership") {
            MembershipType.ADVANCE.ordinal
        } else if (productId == "basic_membership") {
            MembershipType.BASIC.ordinal
        } else {
            MembershipType.FREE.ordinal
        }
        AppUtils.saveCurrentPlan(activity, plan)
        registerDevice()
    }

    private fun createPurchasesListener() = PurchasesUpdatedListener { billingResult, purchases -> }

    private fun registerDevice() {
        // A second call, for instance from both the billing fallback and handlePurchases, returns
        // here without a request.
        if (AppUtils.getBannerLoaded()) {
            return
        }
        AppUtils.setBannerLoaded(true)

        AppUtils.logWithClassName(
            activity,
            ("registerDevice param" +
                    "\naction:" + "registerDevice" +
                    "\ndeviceId:" + AppUtils.getAndroidId(activity) +
                    "\nappVersion:" + AppUtils.getAppVersionCode(activity) +
                    "\nosVersion:" + AppUtils.getSdkVersion() +
                    "\ndeviceManufacturer:" + AppUtils.getManufacturerName() +
                    "\ndeviceModel:" + AppUtils.getDeviceModel() +
                    "\ncountry:" + AppUtils.getCountryIso(activity) +
                    "\nplatform:0" +
                    "\nrequestedAs:" + AppUtils.getCurrentPlan(activity) +
                    "\ncurrentPurchaseData:" + AppUtils.getChatJson())
        )

        registering = true
        // Cleared before the request and set back to true only when the backend answers with
        // status 1.
        AppUtils.setAppRated(false)

        // Arguments follow the service method's parameter order. Platform is sent as "0" and the
        // plan as its ordinal string.
        ApiClient.apiService().registerDevice(
            AppUtils.getAppSignature(activity),
            packageName,
            "registerDevice",
            AppUtils.getAndroidId(activity),
            AppUtils.getAppVersionCode(activity),
            AppUtils.getSdkVersion(),
            AppUtils.getManufacturerName(),
            AppUtils.getDeviceModel(),
            AppUtils.getCountryIso(activity),
            "0",
            AppUtils.getCurrentPlan(activity).toString(),
            AppUtils.getChatJson(),
        ).enqueue(object : Callback<RegisterDeviceResponse?> {
            // A failed request still leads to HomeActivity once the animation has finished.
            override fun onFailure(call: Call<RegisterDeviceResponse?>, t: Throwable) {
                registering = false
                AppUtils.logWithClassName(activity, "registerDevice Fail = " + t.message)
                if (imageLoaded) {
                    navigateToHome()
                }
            }

            override fun onResponse(
                call: Call<RegisterDeviceResponse?>,
                response: Response<RegisterDeviceResponse?>,
            ) {
                registering = false
                // Status 1 saves the registered device, and status 2 records old-app state 2. Any
                // other status, or an unsuccessful response, saves nothing but still navigates
                // below.
                if (response.isSuccessful && response.body() != null) {
                    AppUtils.logWithClassName(activity, "registerDevice response = " + response.body())
                    if (response.body()!!.status != null && response.body()!!.status == 1) {
                        AppUtils.saveRegisteredDevice(activity, response.body())
                        AppUtils.setAppRated(true)
                    } else if (response.body()!!.status != null && response.body()!!.status == 2) {
                        AppUtils.setOldAppState(2)
                    }
                }
                if (imageLoaded) {
                    navigateToHome()
                }
            }
        })
    }

    private fun loadSplashAnimation() {

        Glide.with(this)
            .asGif()
            .load(R.drawable.splash_anim)
            .listener(object : RequestListener<GifDrawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<GifDrawable>?,
                    isFirstResource: Boolean,
                ): Boolean {
                    // A load failure counts as finished. Navigation is left to the registerDevice
                    // callback unless that has already settled.
                    imageLoaded = true
                    if (!registering) navigateToHome()
                    // Returning false leaves Glide's normal handling of the error or resource in
                    // place.
                    return false
                }

                override fun onResourceReady(
                    resource: GifDrawable?,
                    model: Any?,
                    target: Target<GifDrawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean,
                ): Boolean {
                    // A loop count of 1 makes the GIF play once, so onAnimationEnd marks the join
                    // point for navigation.
                    resource?.run {
                        setLoopCount(1)
                        registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                            override fun onAnimationEnd(drawable: Drawable) {
                                imageLoaded = true

                                // Loads the same GIF again into ivSplash after the single play
                                // finishes, before checking whether registration has settled.
                                Glide.with(activity)
                                    .asGif()
                                    .load(R.drawable.splash_anim)
                                    .into(binding.ivSplash)

                                if (!registering) {
                                    navigateToHome()
                                }
                            }
                        })
                    } ?: run {
                        // A null resource is treated as a finished animation, so the screen cannot
                        // stall waiting for an end callback.
                        imageLoaded = true
                        if (!registering) navigateToHome()
                    }
                    return false
                }
            })
            .into(binding.ivSplash)
    }
}
