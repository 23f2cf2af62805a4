/*
 * Gson-mapped server reply that carries state codes, request counters, model names and a nested
 * Data payload; every field except historyTime is nullable and defaults to null.
 */
package app.data

import com.google.gson.annotations.SerializedName

/**
 * historyTime is the only mutable and non-nullable field, so code can overwrite it after parsing;
 * it defaults to 0, while the other counters stay read-only.
 */
data class RegisterDeviceResponse(
    @SerializedName("appUpdateState") val appUpdateState: Int? = null,
    @SerializedName("serverState") val serverState: Int? = null,
    @SerializedName("data") val data: Data? = null,
    @SerializedName("remainingRequest") val remainingRequest: Int? = null,
    @SerializedName("aiModel") val aiModel: String? = null,
    @SerializedName("chatAImodel") val chatAImodel: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("historyTime") var historyTime: Int = 0,
    @SerializedName("canUserRequest") val canUserRequest: Int? = null,
    @SerializedName("status") val status: Int? = null,
    @SerializedName("totalRequest") val totalRequest: Int? = null
)
