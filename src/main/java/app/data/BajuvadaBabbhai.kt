/*
 * Gson-mapped holder of three optional integer lists; any list absent from the JSON stays null.
 */
package app.data

import com.google.gson.annotations.SerializedName

data class BajuvadaBabbhai(
    @SerializedName("loveYou") val loveYou: List<Int>? = null,
    @SerializedName("hateYou") val hateYou: List<Int>? = null,
    @SerializedName("whyHim") val whyHim: List<Int>? = null
)
