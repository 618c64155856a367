/*
 * Gson model of the sobat info; district_id, though queried, has no field here, and the all-empty
 * default is what SobatInfoUseCase returns on failure.
 */
package logger.payload

import com.google.gson.annotations.SerializedName

data class SobatInfo(

    @SerializedName(value = "sobat_id")
    val sobatId: String = "",

    @SerializedName(value = "sobat_code")
    val sobatCode: String = "",

    @SerializedName(value = "user_id")
    val userId: String = "",

    @SerializedName(value = "area_id")
    val areaId: String = "",

    @SerializedName(value = "area_name")
    val areaName: String = ""
)
