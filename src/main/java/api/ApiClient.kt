/*
 * Keeps the two server addresses and one cached Retrofit service for baseUrl, rebuilding the
 * service only when baseUrl no longer equals the address the cache was built for.
 */
package api

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Where the app reaches its backend and the OpenAI-style API. Both are settings that point at this
 * machine by default; a test may change them at any time, and the next call uses the new address.
 */
object ApiClient {

    /** The app's own backend (the four form calls of [ApiService]). Must end with "/". */
    @Volatile
    var baseUrl: String = "http://127.0.0.1:8080/"

    /** The OpenAI-style API, including its version segment, as OpenAIHost takes it. */
    @Volatile
    var openAiUrl: String = "http://127.0.0.1:8080/v1/"

    /**
     * Read and written only inside the synchronized apiService; builtFor is the address that built
     * was made for.
     */
    private var built: ApiService? = null
    private var builtFor: String? = null

    /** The Retrofit service for [baseUrl]; built again when the address changed since the last call. */
    @Synchronized
    fun apiService(): ApiService {
        // Read once, so the comparison and any rebuild use the same address even if another thread
        // changes baseUrl meanwhile.
        val url = baseUrl
        val service = built
        if (service != null && url == builtFor) {
            return service
        }
        val created = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            // Callbacks on the main thread, as Retrofit does on a device (it sees no Dalvik VM here).
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(ApiService::class.java)
        // Both fields are replaced together, so the cache never pairs a service with another
        // address.
        built = created
        builtFor = url
        return created
    }
}
