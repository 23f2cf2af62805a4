/*
 * A singleton of helpers that read and write one private SharedPreferences file, keyed by the
 * constants below. The context comes from init or from any Context argument, and prefs throws if
 * neither has been given. Several flags work together. The plan and the ads flag decide whether
 * the ad hooks act. The interstitial-due and first-request flags gate hasPendingAd. The last-click
 * time and the first-click bypass drive isDoubleClick. The text helpers look typed text up in
 * parallel string arrays by index, after normalizing both sides the same way.
 */
package utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import app.data.RegisterDeviceResponse
import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelrebex.botbuddy.ai.chat.bot.R
import listeners.CustomAlertListener
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Shared helpers: device facts, settings kept in SharedPreferences, dialogs, the double-tap guard,
 * canned replies (res/values/arrays.xml) and the ad hooks. Ads are not fetched: a banner is a plain
 * placeholder view and an interstitial shows nothing.
 *
 * Functions without a Context argument use the application context that BaseActivity.onCreate
 * hands to [init] (any call with a Context refreshes it).
 */
object AppUtils {

    private const val PREFS = "botbuddy_prefs"
    private const val KEY_INSTALL_ID = "install_id"
    private const val KEY_PLAN = "current_plan"
    private const val KEY_COUNTER = "counter"
    private const val KEY_COUNTER_DATE = "counter_date"
    private const val KEY_FIRST_TIME_DONE = "first_time_done"
    private const val KEY_DEVICE = "registered_device"
    private const val KEY_PLAN_PRICES = "plan_prices"
    private const val KEY_PURCHASES = "purchases_json"
    private const val KEY_RATED = "app_rated"
    private const val KEY_CAN_SPEAK = "can_speak"
    private const val KEY_ADS = "ads_enabled"
    private const val KEY_OLD_APP_STATE = "old_app_state"
    private const val KEY_BANNER_LOADED = "banner_loaded"
    private const val KEY_INTERSTITIAL = "interstitial_loaded"
    private const val KEY_FIRST_REQUEST = "first_request"
    private const val KEY_FIRST_CLICK = "first_click"
    private const val KEY_LAST_CLICK = "last_click_time"

    /** Old-app state the server sends with registration status 2. */
    private const val OLD_APP = 2
    /**
     * The upper bound is exclusive: a gap of 499 ms counts as a double tap, a gap of 500 ms does
     * not.
     */
    private const val DOUBLE_CLICK_MS = 500L
    /**
     * This tag marks the banner placeholder, so loadAdMobBanner can find one it already added and
     * not add a second.
     */
    private const val AD_PLACEHOLDER = "ad_placeholder"

    /**
     * This is an application context whenever one is available; init falls back to the given
     * context only when applicationContext is null.
     */
    private var appContext: Context? = null
    /**
     * Held weakly so that a dialog whose activity is gone can be collected. It is kept only to
     * avoid stacking a second old-app dialog.
     */
    private var oldAppDialog: WeakReference<Dialog>? = null
    private val gson = Gson()

    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    private fun prefs(ctx: Context? = null): SharedPreferences {
        // Any Context passed in refreshes the stored one, so later calls without a Context work
        // even if init was never called directly.
        ctx?.let { init(it) }
        val context = appContext ?: error("AppUtils.init(context) has not been called")
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a read
     * straight after sees the new value.
     */
    private fun putBoolean(key: String, value: Boolean) = prefs().edit().putBoolean(key, value).apply()

    //region Device facts
    fun getAndroidId(ctx: Context): String {
        val id = try {
            Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            null
        }
        // A null, empty or failed lookup falls through to the stored random id.
        if (!id.isNullOrEmpty()) return id
        // Without an ANDROID_ID a random id is made once and kept for this installation.
        val prefs = prefs(ctx)
        // The fallback is the first 16 hex digits of a random UUID with its dashes removed. It is
        // made only when none is stored, so it stays the same across launches until the app's data
        // is cleared.
        return prefs.getString(KEY_INSTALL_ID, null)
            ?: UUID.randomUUID().toString().replace("-", "").take(16)
                .also { prefs.edit().putString(KEY_INSTALL_ID, it).apply() }
    }

    /** SHA-256 of the app's signing certificate in hex, or "" when the package has none. */
    fun getAppSignature(ctx: Context): String = try {
        val pm = ctx.packageManager
        // API 28 and later read the signing info, and older releases use the deprecated signatures
        // field. Only the first signer is hashed.
        val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pm.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                .signingInfo?.apkContentsSigners
        } else {
            @Suppress("DEPRECATION")
            pm.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES).signatures
        }
        // Each of the 32 digest bytes becomes two upper-case hex digits, so a non-empty result is
        // 64 characters long.
        signatures?.firstOrNull()?.let { signature ->
            MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())
                .joinToString("") { "%02X".format(it) }
        } ?: ""
    } catch (e: Exception) {
        ""
    }

    fun getAppVersionCode(ctx: Context): String = try {
        val info = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        // From API 28 the long version code is used, which also carries the high bits. Any lookup
        // failure yields "0".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode.toString()
        else info.versionCode.toString()
    } catch (e: Exception) {
        "0"
    }

    fun getSdkVersion(): String = Build.VERSION.SDK_INT.toString()

    fun getManufacturerName(): String = Build.MANUFACTURER ?: ""

    fun getDeviceModel(): String = Build.MODEL ?: ""

    /** Country of the mobile network, else of the SIM, else of the locale, in lower case. */
    fun getCountryIso(ctx: Context): String {
        val telephony = ctx.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // The lambdas defer each lookup, so a later source is read only when the earlier one was
        // blank or threw.
        val candidates = listOf(
            { telephony?.networkCountryIso },
            { telephony?.simCountryIso },
            { Locale.getDefault().country })
        for (candidate in candidates) {
            val iso = try { candidate() } catch (e: Exception) { null }
            // Example: a network ISO of "" and a SIM ISO of "DE" give "de".
            if (!iso.isNullOrBlank()) return iso.lowercase(Locale.ROOT)
        }
        return ""
    }
    //endregion

    //region Plan, daily counter, registration
    fun getCurrentPlan(ctx: Context): Int = prefs(ctx).getInt(KEY_PLAN, MembershipType.FREE.ordinal)

    fun saveCurrentPlan(ctx: Context, plan: Int) = prefs(ctx).edit().putInt(KEY_PLAN, plan).apply()

    fun getCounter(ctx: Context): Int = prefs(ctx).getInt(KEY_COUNTER, 0)

    fun saveCounter(ctx: Context, counter: Int) = prefs(ctx).edit().putInt(KEY_COUNTER, counter).apply()

    /** The day the counter belongs to ("" before the first launch). */
    fun getCounterDate(ctx: Context): String = prefs(ctx).getString(KEY_COUNTER_DATE, "") ?: ""

    fun saveCounterDate(ctx: Context, date: String) =
        prefs(ctx).edit().putString(KEY_COUNTER_DATE, date).apply()

    /**
     * yyyy-MM-dd with Locale.US gives ASCII digits on every locale, so two results are equal as
     * strings exactly when they fall on the same day in the device's time zone.
     */
    fun getCurrentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /** Marks that the first period of use is over: requests were used on an earlier day, or the
     * daily limit was reached. */
    fun markFirstTimeDone(ctx: Context) = prefs(ctx).edit().putBoolean(KEY_FIRST_TIME_DONE, true).apply()

    /**
     * Whether HomeActivity may send a free user whose requests are used up straight to the
     * premium screen: only once the first period of use is over (see [markFirstTimeDone]), so a
     * new user is not sent there on first arrival.
     */
    fun isPremiumPromptEnabled(): Boolean = prefs().getBoolean(KEY_FIRST_TIME_DONE, false)

    /**
     * A stored value that Gson cannot parse yields null, the same as having no registration.
     */
    fun getRegisteredDevice(ctx: Context): RegisterDeviceResponse? =
        prefs(ctx).getString(KEY_DEVICE, null)?.let {
            try {
                gson.fromJson(it, RegisterDeviceResponse::class.java)
            } catch (e: Exception) {
                null
            }
        }

    /** Stores a status-1 answer of the server. Such an answer also ends an earlier old-app state. */
    fun saveRegisteredDevice(ctx: Context, device: RegisterDeviceResponse?) {
        // A null device is ignored, which leaves any earlier registration and old-app state in
        // place.
        if (device == null) return
        // Both writes share one edit, so the device and the reset of the old-app state are applied
        // together.
        prefs(ctx).edit().putString(KEY_DEVICE, gson.toJson(device)).putInt(KEY_OLD_APP_STATE, 0).apply()
    }

    /** True once this launch has registered with the server (status 1). */
    fun getAppRated(): Boolean = prefs().getBoolean(KEY_RATED, false)

    fun setAppRated(rated: Boolean) = putBoolean(KEY_RATED, rated)

    /** SplashActivity's guard that lets registerDevice run once per launch. */
    fun getBannerLoaded(): Boolean = prefs().getBoolean(KEY_BANNER_LOADED, false)

    fun setBannerLoaded(loaded: Boolean) = putBoolean(KEY_BANNER_LOADED, loaded)

    /** Prices by base plan id: each entry holds "baseId", "productId" and "price". */
    fun savePlanPrices(ctx: Context, prices: Map<String, *>) =
        prefs(ctx).edit().putString(KEY_PLAN_PRICES, gson.toJson(prices)).apply()

    /**
     * A missing, null or unparsable value gives an empty map, so callers never see an error. The
     * TypeToken keeps the nested map types that erasure would otherwise lose.
     */
    fun getPlanPrices(ctx: Context): HashMap<String, HashMap<String, String>> {
        val json = prefs(ctx).getString(KEY_PLAN_PRICES, null) ?: return hashMapOf()
        val type = object : TypeToken<HashMap<String, HashMap<String, String>>>() {}.type
        return try {
            gson.fromJson(json, type) ?: hashMapOf()
        } catch (e: Exception) {
            hashMapOf()
        }
    }

    /** JSON array of the active purchases, sent with each registration. */
    fun getChatJson(): String = prefs().getString(KEY_PURCHASES, "[]") ?: "[]"

    fun setChatJson(json: String) = prefs().edit().putString(KEY_PURCHASES, json).apply()

    fun purchaseToJson(purchase: Purchase): JSONObject {
        val json = try {
            // If the purchase's own JSON does not parse, the four fields below still go into an
            // empty object.
            JSONObject(purchase.originalJson)
        } catch (e: Exception) {
            JSONObject()
        }
        // put replaces keys already present in that JSON, so these four values come from the
        // Purchase getters. A purchase without products leaves productId out, because put with a
        // null value removes the key.
        return json.put("orderId", purchase.orderId)
            .put("productId", purchase.products.firstOrNull())
            .put("purchaseToken", purchase.purchaseToken)
            .put("purchaseTime", purchase.purchaseTime)
    }

    /** Settings that follow the plan: a paid plan has no ads. */
    fun applyPlanSettings(ctx: Context) {
        // This only ever turns ads off; returning to the free plan does not turn them on again
        // here.
        if (getCurrentPlan(ctx) != MembershipType.FREE.ordinal) setAdsEnabled(false)
    }

    /** Whether answers are read aloud. */
    fun getCanSpeak(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_CAN_SPEAK, true)

    fun setSoundEnabled(ctx: Context, enabled: Boolean) =
        prefs(ctx).edit().putBoolean(KEY_CAN_SPEAK, enabled).apply()

    /** The server's old-app state (2: this app is out of date). */
    fun setOldAppState(state: Int) = prefs().edit().putInt(KEY_OLD_APP_STATE, state).apply()

    /** In the old-app state, tells the user so; closing the dialog closes the screen. */
    fun showOldAppDialog(ctx: Activity) {
        // Any state other than 2 returns at once. For example, the 0 written by
        // saveRegisteredDevice shows nothing.
        if (prefs(ctx).getInt(KEY_OLD_APP_STATE, 0) != OLD_APP) return
        // A dialog still showing from an earlier call is not opened a second time.
        if (oldAppDialog?.get()?.isShowing == true) return
        val dialog = showInfoDialog(ctx, ctx.getString(R.string.msgOldApp), ctx.getString(R.string.textClose),
            object : CustomAlertListener {
                override fun onPositiveClick() {
                    ctx.finish()
                }
            })
        // Back and outside taps cannot close it, so the only way out is the button, which finishes
        // the activity.
        dialog.setCancelable(false)
        oldAppDialog = WeakReference(dialog)
    }
    //endregion

    //region Ads (stand-in: nothing is fetched or shown)
    /** True when billing is available; a paid plan turns it off (applyPlanSettings). */
    fun getAdsEnabled(): Boolean = prefs().getBoolean(KEY_ADS, false)

    fun setAdsEnabled(enabled: Boolean) = putBoolean(KEY_ADS, enabled)

    /**
     * The plan is read straight from prefs, so this works without a Context. Ads need both the
     * flag and the free plan.
     */
    private fun showAds(): Boolean =
        getAdsEnabled() && prefs().getInt(KEY_PLAN, MembershipType.FREE.ordinal) == MembershipType.FREE.ordinal

    /** Puts a plain placeholder where the banner would be. */
    fun loadAdMobBanner(ctx: Context, container: ViewGroup) {
        // At most one placeholder is added per container: a second call finds the tagged view and
        // returns.
        if (!showAds() || container.findViewWithTag<View>(AD_PLACEHOLDER) != null) return
        // 50 dp in pixels, truncated by toInt. For example, a density of 3.0 gives 150 px.
        val height = (50 * ctx.resources.displayMetrics.density).toInt()
        container.addView(View(ctx).apply { tag = AD_PLACEHOLDER },
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
        container.visibility = View.VISIBLE
    }

    fun showInterstitial(ctx: Context) {
        if (showAds()) logWithClassName(ctx, "interstitial ad (stand-in, nothing shown)")
    }

    /** Set on the first launch of a new day: an interstitial is due. */
    fun setInterstitialLoaded(loaded: Boolean) = putBoolean(KEY_INTERSTITIAL, loaded)

    /** Cleared after the first answer the user gets. */
    fun setFirstRequest(first: Boolean) = putBoolean(KEY_FIRST_REQUEST, first)

    /** A due interstitial is shown after an answer, but never after the very first one. */
    fun hasPendingAd(): Boolean =
        showAds() && prefs().getBoolean(KEY_INTERSTITIAL, false) && !prefs().getBoolean(KEY_FIRST_REQUEST, true)

    fun showPendingAd(ctx: Context) {
        // The due flag is cleared first, so each due interstitial is used only once.
        setInterstitialLoaded(false)
        showInterstitial(ctx)
    }
    //endregion

    //region Clicks, keyboard, network, dialogs
    /**
     * True for a tap within 500 ms of the previous one, which callers then drop. A tap that
     * follows setFirstClick(true) always passes: callers set it right before callOnClick().
     */
    fun isDoubleClick(): Boolean {
        val prefs = prefs()
        val now = SystemClock.elapsedRealtime()
        val last = prefs.getLong(KEY_LAST_CLICK, -1L)
        val bypass = prefs.getBoolean(KEY_FIRST_CLICK, false)
        // Every call records this tap and clears the bypass, even a tap judged a double, so a
        // stream of fast taps keeps being dropped.
        prefs.edit().putLong(KEY_LAST_CLICK, now).putBoolean(KEY_FIRST_CLICK, false).apply()
        // Example: taps at 1000 and 1400 ms give a gap of 400, so the result is true. Taps at 1000
        // and 1600 ms give a gap of 600, so it is false. A last value of -1 means there was no
        // earlier tap.
        return !bypass && last >= 0 && now - last in 0 until DOUBLE_CLICK_MS
    }

    fun setFirstClick(first: Boolean) = putBoolean(KEY_FIRST_CLICK, first)

    fun hideKeyboard(ctx: Activity) {
        val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // With no focused view, the window's decor view supplies the token instead.
        val view = ctx.currentFocus ?: ctx.window.decorView
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun isNetworkAvailable(ctx: Context): Boolean {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        @Suppress("DEPRECATION")
        if (cm.activeNetworkInfo?.isConnected == true) return true
        return cm.getNetworkCapabilities(cm.activeNetwork)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    fun dimDialogBackground(dialog: Dialog) {
        dialog.window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // The dim amount runs from 0 (no dimming) to 1 (fully black) behind the dialog.
            setDimAmount(0.6f)
        }
    }

    /** A message with one button, which calls [CustomAlertListener.onPositiveClick]. */
    fun showInfoDialog(ctx: Context, msg: String, closeText: String, listener: CustomAlertListener): Dialog =
        AlertDialog.Builder(ctx)
            .setMessage(msg)
            .setPositiveButton(closeText) { _, _ -> listener.onPositiveClick() }
            .show()
            .also { dimDialogBackground(it) }

    /** A question with yes, which calls [CustomAlertListener.onPositive], and cancel. */
    fun showConfirmDialog(ctx: Context, msg: String, yesText: String, cancelText: String, listener: CustomAlertListener): Dialog =
        AlertDialog.Builder(ctx)
            .setMessage(msg)
            .setPositiveButton(yesText) { _, _ -> listener.onPositive() }
            .setNegativeButton(cancelText, null)
            .show()
            .also { dimDialogBackground(it) }
    //endregion

    //region Logs
    fun logWithClassName(ctx: Context, msg: String) {
        // The tag is the simple class name of whatever context is passed, such as the calling
        // activity's class.
        Log.d(ctx.javaClass.simpleName, msg)
    }

    fun printLog(tag: String, msg: String) {
        Log.d(tag, msg)
    }
    //endregion

    //region Texts (res/values/arrays.xml)
    /** Lower case, single spaces, no end punctuation: how typed text is matched to stored text. */
    private fun normalize(text: String): String =
        text.trim().trimEnd('?', '!', '.', ' ').replace(Regex("\\s+"), " ").lowercase(Locale.ROOT)

    /**
     * A canned reply when [text] is small talk. "isAuto" says whether it matched, "autoMsg" is the
     * reply ("" means no reply at all), "isIgnoreLastMsg" whether to reply even right after the
     * chat's greeting.
     */
    fun getAutoReplies(ctx: Context, text: String): Map<String, Any> {
        val inputs = ctx.resources.getStringArray(R.array.auto_reply_inputs)
        // Both sides go through normalize, so matching ignores case, runs of spaces and trailing
        // punctuation. The first match wins.
        val index = inputs.indexOfFirst { normalize(it) == normalize(text) }
        if (index < 0) return mapOf("isAuto" to false, "autoMsg" to "", "isIgnoreLastMsg" to false)
        // The three arrays are read at the same index, so they must have the same length and
        // order. A missing entry puts the index out of bounds.
        return mapOf(
            "isAuto" to true,
            "autoMsg" to ctx.resources.getStringArray(R.array.auto_reply_answers)[index],
            "isIgnoreLastMsg" to ctx.resources.getStringArray(R.array.auto_reply_ignore_last)[index].toBoolean()
        )
    }

    /** The stored answer when [text] is one of the sample questions, else "". */
    fun getPredefinedAnswer(ctx: Context, text: String): String {
        val questions = ctx.resources.getStringArray(R.array.sample_questions)
        val index = questions.indexOfFirst { normalize(it) == normalize(text) }
        // sample_answers must line up with sample_questions entry for entry, since the match index
        // is reused.
        return if (index < 0) "" else ctx.resources.getStringArray(R.array.sample_answers)[index]
    }

    /**
     * random() throws when the array is empty.
     */
    fun getRandomMessage(ctx: Context): String = ctx.resources.getStringArray(R.array.sample_questions).random()

    /** Good morning (5-11 h), good afternoon (12-16 h) or good evening. */
    fun getGreeting(ctx: Context): String {
        val greetings = ctx.resources.getStringArray(R.array.greetings)
        // HOUR_OF_DAY runs from 0 to 23 in the device's time zone. For example, 4 and 17 both pick
        // the evening entry.
        return when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
            in 5..11 -> greetings[0]
            in 12..16 -> greetings[1]
            else -> greetings[2]
        }
    }

    /**
     * Cleans an answer from the API: completions often start with line breaks or with the
     * punctuation that ends the question ("?\n\nParis is ..."), or with a markdown heading mark.
     */
    fun removeSpecialChars(text: String?): String =
        text.orEmpty().trimStart { it.isWhitespace() || it in "?!.,:;#" }.trimEnd()

    /** The API token. It is not built in this version (no decoder for the server's lists). */
    @Suppress("UNUSED_PARAMETER")
    fun buildTextFromIds(ctx: Context): String = ""
    //endregion
}
