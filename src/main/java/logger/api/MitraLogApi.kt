package logger.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import logger.payload.MitraBasePayloadParam

interface MitraLogApi {

    /**
     * Returns Response<Any>, so the response body is not mapped to a typed model.
     */
    @POST("mitrapanel/event")
    suspend fun postEvent(@Body payload: MitraBasePayloadParam): Response<Any>
}
