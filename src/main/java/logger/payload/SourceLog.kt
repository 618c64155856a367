/*
 * Source of a logged event, serialized as mac and remote_address strings.
 */
package logger.payload

import com.google.gson.annotations.SerializedName

data class SourceLog(
    @SerializedName(value = "mac")
    val mac: String = "",
    @SerializedName(value = "remote_address")
    val remoteAddress: String = ""
)
