/*
 * Gson-mapped set of six generation parameters, all kept as nullable strings, so callers must
 * parse them before any numeric use; a key absent from the JSON leaves its field null.
 */
package app.data

import com.google.gson.annotations.SerializedName

data class Plan(
    @SerializedName("maxTokens") val maxTokens: String? = null,
    @SerializedName("temperature") val temperature: String? = null,
    @SerializedName("promtTokens") val promtTokens: String? = null,
    @SerializedName("frequencyPenalty") val frequencyPenalty: String? = null,
    @SerializedName("presencePenalty") val presencePenalty: String? = null,
    @SerializedName("topP") val topP: String? = null
)
