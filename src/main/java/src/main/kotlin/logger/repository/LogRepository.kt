package logger.repository

import i.r
import logger.payload.MitraBasePayloadParam

/**
 * LoggerModule.createRepository supplies LogApiRepository as the implementation.
 */
interface LogRepository {
    suspend fun sendEvent(payload: MitraBasePayloadParam): r<Any>
}
