/*
 * Either Pending, or Success with start, end and duration defaulting to zero.
 */
package logger.payload

sealed class LogResult {

    object Pending: LogResult()

    data class Success(
        val startTime: Long = 0L,
        val endTime: Long = 0L,
        val duration: Long = 0L
    ): LogResult()
}
