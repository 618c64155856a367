package logger.payload

import c.a.c.y.c_2

/**
 * All fields default to empty strings; SobatInfoUseCase returns SobatInfo() when the lookup fails.
 */
data class SobatInfo(

    @c_2(value = "sobat_id")
    val sobatId: String = "",

    @c_2(value = "sobat_code")
    val sobatCode: String = "",

    @c_2(value = "user_id")
    val userId: String = "",

    @c_2(value = "area_id")
    val areaId: String = "",

    @c_2(value = "area_name")
    val areaName: String = ""
)
