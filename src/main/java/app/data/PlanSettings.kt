package app.data

import com.google.gson.annotations.SerializedName

/**
 * The request settings of each plan, as the server sends them under data.requestPlans. A plan
 * is null when the server omits its key.
 */
data class PlanSettings(
    @SerializedName("free") val free: Plan? = null,
    @SerializedName("basic") val basic: Plan? = null,
    @SerializedName("advance") val advance: Plan? = null
)
