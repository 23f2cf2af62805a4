/*
 * Declares the four backend calls as Retrofit methods; each returns a Call that sends nothing
 * until the caller executes or enqueues it, and each parameter becomes one form field of the POST.
 * Through ApiClient.apiService the calls share one base address, and their callbacks arrive on the
 * main thread.
 */
package api;

import app.data.RegisterDeviceResponse;
import model.ApiMessageResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The app's backend. Every call is a form POST to the one path "api" (relative to
 * ApiClient.baseUrl); the backend tells the calls apart by their "action" field, which each caller
 * sends. Field names are the ones the app's own logs print (SplashActivity.registerDevice,
 * ChatActivity/AskActivity/ProcessTextActivity "sendRequest param"); the two fields the logs never
 * print are "signature" and "packageName". PremiumActivity and ReportBugActivity pass the device id
 * first and the signature fourth, so those two calls name their fields in that order.
 *
 * Java, so that Kotlin callbacks typed Callback&lt;RegisterDeviceResponse?&gt; and
 * Callback&lt;RegisterDeviceResponse&gt; both fit the platform type.
 */
public interface ApiService {

    /**
     * Twelve form fields; a null argument leaves its field out of the form instead of sending an
     * empty value.
     */
    @FormUrlEncoded
    @POST("api")
    Call<RegisterDeviceResponse> registerDevice(
            @Field("signature") String signature,
            @Field("packageName") String packageName,
            @Field("action") String action,
            @Field("deviceId") String deviceId,
            @Field("appVersion") String appVersion,
            @Field("osVersion") String osVersion,
            @Field("deviceManufacturer") String deviceManufacturer,
            @Field("deviceModel") String deviceModel,
            @Field("country") String country,
            @Field("platform") String platform,
            @Field("requestedAs") String requestedAs,
            @Field("currentPurchaseData") String currentPurchaseData);

    /**
     * Answers with the same RegisterDeviceResponse type as registerDevice; every field, the final
     * flag included, is a String, so the caller decides its text form.
     */
    @FormUrlEncoded
    @POST("api")
    Call<RegisterDeviceResponse> sendRequest(
            @Field("signature") String signature,
            @Field("packageName") String packageName,
            @Field("action") String action,
            @Field("deviceId") String deviceId,
            @Field("tokenUsed") String tokenUsed,
            @Field("requestedAs") String requestedAs,
            @Field("aiModel") String aiModel,
            @Field("requestedFor") String requestedFor,
            @Field("isOpenAIFailed") String isOpenAIFailed);

    /**
     * Start and expiry dates travel as strings the caller has already formatted; the reply is only
     * an ApiMessageResponse.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ApiMessageResponse> updatePurchase(
            @Field("deviceId") String deviceId,
            @Field("packageName") String packageName,
            @Field("action") String action,
            @Field("signature") String signature,
            @Field("appVersion") String appVersion,
            @Field("osVersion") String osVersion,
            @Field("deviceManufacturer") String deviceManufacturer,
            @Field("deviceModel") String deviceModel,
            @Field("country") String country,
            @Field("platform") String platform,
            @Field("productId") String productId,
            @Field("startDate") String startDate,
            @Field("expireDate") String expireDate,
            @Field("purchaseToken") String purchaseToken,
            @Field("orderId") String orderId);

    /**
     * The user's message is form-encoded like every other field, so any characters it holds are
     * escaped on the way out.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ApiMessageResponse> reportBug(
            @Field("deviceId") String deviceId,
            @Field("packageName") String packageName,
            @Field("action") String action,
            @Field("signature") String signature,
            @Field("appVersion") String appVersion,
            @Field("osVersion") String osVersion,
            @Field("deviceManufacturer") String deviceManufacturer,
            @Field("deviceModel") String deviceModel,
            @Field("country") String country,
            @Field("message") String message);
}
