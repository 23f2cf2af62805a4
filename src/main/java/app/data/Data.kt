/*
 * Gson-mapped payload that groups the bajuvadaBabbhai lists and the requestPlans settings; both
 * default to null.
 */
package app.data

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("bajuvadaBabbhai") val bajuvadaBabbhai: BajuvadaBabbhai? = null,
    @SerializedName("requestPlans") val requestPlans: PlanSettings? = null
)
