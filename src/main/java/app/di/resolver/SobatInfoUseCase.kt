/*
 * Fetches the current sobat's info with one GraphQL query whose cache strategy always goes to the
 * cloud. Responses that carry errors are rejected, and on any Exception it falls back to an empty
 * SobatInfo, so callers get a value instead of an error.
 */
package app.di.resolver

import app.graphql.model.CacheStrategy
import app.graphql.model.GraphqlCacheStrategy
import app.graphql.model.GraphqlRequest
import app.network.exception.NetworkException
import graphql.data.source.ResponseSource
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import logger.payload.SobatInfo
import logger.payload.SobatInfoResponse

class SobatInfoUseCase(private val repository: ResponseSource) {

    private val query = """
        query sobatappGetSobatInfo() {
            sobatappGetSobatInfo {
                sobat_id
                user_id
                sobat_code
                district_id
                area_id
                area_name
            }
        }
    """.trimIndent()

    suspend fun getSobatInfo(): SobatInfo {
        return try {
            // withContext runs the fetch in the Dispatchers.IO context and resumes in the caller's
            // context.
            val typeRegistry = withContext(Dispatchers.IO) {
                repository.fetchResponse(
                    listOf(GraphqlRequest(query, SobatInfoResponse::class.java)),
                    GraphqlCacheStrategy.Builder(CacheStrategy.ALWAYS_CLOUD).build()
                )
            }
            // A non-empty error list stops the read; messages without text are dropped and the
            // rest are joined with commas.
            val errors = typeRegistry.getErrors(SobatInfoResponse::class.java)
            if (!errors.isNullOrEmpty()) {
                throw NetworkException(errors.mapNotNull { it.message }.joinToString(", "))
            }
            val data: SobatInfoResponse = typeRegistry.getInstance(SobatInfoResponse::class.java)
            data.sobatInfo
        } catch (e: Exception) {
            SobatInfo()
        }
    }
}
