package logger.api

import i.r
import i.z.a
import i.z.m
import logger.payload.MitraBasePayloadParam

interface MitraLogApi {

    /**
     * Returns r<Any>, so the response body is not mapped to a typed model.
     */
    @m("mitrapanel/event")
    suspend fun postEvent(@a payload: MitraBasePayloadParam): r<Any>
}
