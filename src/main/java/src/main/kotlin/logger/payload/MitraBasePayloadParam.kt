package logger.payload

import c.a.c.y.c_2

/**
 * Every field has a default, so MitraBasePayloadParam() holds empty strings, an empty map and
 * SourceLog().
 */
data class MitraBasePayloadParam(
    @c_2("event")
    val event: String = "",
    @c_2("project_key")
    val projectKey: String = "",
    @c_2("properties")
    val properties: Map<String, Any> = mapOf(),
    @c_2("session_id")
    val sessionId: String = "",
    @c_2("source")
    val source: SourceLog = SourceLog(),
    @c_2("timestamp")
    val timestamp: String = "",
    @c_2("user_id")
    val userId: String = ""
)
