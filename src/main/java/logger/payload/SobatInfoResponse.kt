package logger.payload

import com.google.gson.annotations.SerializedName

/**
 * The `data` of the sobatappGetSobatInfo query.
 */
data class SobatInfoResponse(
    @SerializedName("sobatappGetSobatInfo")
    val sobatInfo: SobatInfo = SobatInfo()
)
