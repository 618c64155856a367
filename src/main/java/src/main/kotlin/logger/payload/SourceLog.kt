package logger.payload

import c.a.c.y.c_2

/**
 * Both fields default to empty strings; MitraBasePayloadParam uses SourceLog() as its default
 * source.
 */
data class SourceLog(
    @c_2(value = "mac")
    val mac: String = "",
    @c_2(value = "remote_address")
    val remoteAddress: String = ""
)
