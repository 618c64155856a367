/*
 * Abstraction over sending one event payload, returning the raw Retrofit response.
 */
package logger.repository

import retrofit2.Response
import logger.payload.MitraBasePayloadParam

interface LogRepository {
    suspend fun sendEvent(payload: MitraBasePayloadParam): Response<Any>
}
