/*
 * Times named operations in wall-clock milliseconds: start stores the current time per key, and
 * stop turns it into a LogResult.Success with start, end and elapsed time.
 */
package app.analytics

import logger.payload.LogResult

object Stopwatch {

    private val startTimes = mutableMapOf<String, Long>()
    private val finished = mutableMapOf<String, LogResult>()

    fun start(key: String): Long {
        startTimes[key] = System.currentTimeMillis()
        return startTimes[key]!!
    }

    fun getStartTime(key: String): Long {
        return startTimes[key] ?: -1L
    }

    fun stop(key: String): LogResult {

        // a key that was never started has no timing yet
        if(!startTimes.containsKey(key))
            return LogResult.Pending

        val endTime = System.currentTimeMillis()
        val startTime = startTimes[key]!!
        // For example, a start at 1000 and a stop at 1250 give 250.
        val elapsedTime = endTime - startTimes[key]!!
        finished[key] = LogResult.Success(startTime,endTime,elapsedTime)
        // With the start time gone, a repeated stop returns Pending and getStartTime returns -1
        // until start runs again.
        startTimes.remove(key)
        return finished[key]!!
    }


}
