/*
 * Event body posted by MitraLogApi; Gson writes each field under its snake_case name, and every
 * field has an empty default, so partial events still serialize.
 */
package logger.payload

import com.google.gson.annotations.SerializedName

data class MitraBasePayloadParam(
    @SerializedName("event")
    val event: String = "",
    @SerializedName("project_key")
    val projectKey: String = "",
    @SerializedName("properties")
    val properties: Map<String, Any> = mapOf(),
    @SerializedName("session_id")
    val sessionId: String = "",
    @SerializedName("source")
    val source: SourceLog = SourceLog(),
    @SerializedName("timestamp")
    val timestamp: String = "",
    @SerializedName("user_id")
    val userId: String = ""
)
