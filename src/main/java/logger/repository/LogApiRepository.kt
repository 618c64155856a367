/*
 * LogRepository that forwards each event straight to MitraLogApi, returning the raw Retrofit
 * response unchanged.
 */
package logger.repository

import retrofit2.Response
import logger.api.MitraLogApi
import logger.payload.MitraBasePayloadParam

class LogApiRepository(private val api: MitraLogApi): LogRepository {
    override suspend fun sendEvent(payload: MitraBasePayloadParam): Response<Any> {
        return api.postEvent(payload)
    }
}
