/*
 * Fetches a batch of GraphQL requests from the cloud API on the IO dispatcher and returns the
 * result wrapped as a GraphqlResponseInternal. Before returning, a child coroutine on the main
 * dispatcher caches each error-free response under a key built from its request's text and the
 * strategy's session flag. Failures are rethrown, and all but unknown-host and socket-timeout
 * errors are logged first.
 */
package app.graphql.mapping.cache

import app.graphql.CacheKeyGenerator
import app.graphql.CacheManager
import app.graphql.client.source.cloud.api.CloudGraphqlApi
import app.graphql.model.CacheStrategy
import app.graphql.model.GraphqlCacheStrategy
import app.graphql.model.GraphqlRequest
import app.graphql.model.GraphqlResponseInternal
import com.google.gson.JsonElement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.invoke
import kotlinx.coroutines.launch
import logging.core.ErrorLogger
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal class CloudDataStore(
    private val api: CloudGraphqlApi,
    private val cacheManager: CacheManager,
    private val keyGenerator: CacheKeyGenerator) :
    DataStore{

    suspend fun getResponse(
        requests: List<GraphqlRequest>,
        strategy: GraphqlCacheStrategy
    ) = Dispatchers.IO{
        try {
            val response = api.getResponseDeferred(requests).await()
            val responseInternal = GraphqlResponseInternal(response, false)
            // Store every response without errors in the cache for the cache-aware strategies
            launch(Dispatchers.Main) {
                val strategyType = strategy.type

                if(strategyType != null) {
                    when (strategyType) {
                        CacheStrategy.CACHE_FIRST, CacheStrategy.ALWAYS_CLOUD -> {
                            // Each response is paired with the request at the same index, so the
                            // responses must follow request order and be no more numerous than the
                            // requests.
                            responseInternal.originalResponse.forEachIndexed { index,  response ->
                                if(!hasErrors(response)){
                                    cacheManager.put(keyGenerator.hashKey(requests[index].toString(),strategy.isSessionIncluded),
                                        response.toString(), strategy.expiryTime)
                                }

                            }
                        }
                        else -> {}
                    }
                }
            }

            responseInternal

        }
        catch (e: Throwable) {
            // Unknown-host and timeout failures skip logging but are still rethrown.
            if (e !is UnknownHostException && e !is SocketTimeoutException) {
                ErrorLogger.log(e, "P1${requests.toString()}")
            }
            throw e
        }
    }


    // True when the element carries a non-null "errors" member
    fun hasErrors(jsonElement: JsonElement) : Boolean{
        try {

            // A non-object element makes asJsonObject throw; the catch turns that into false.
            val errorsObject = jsonElement.asJsonObject.get("errors")
            if(errorsObject != null && ! errorsObject.isJsonNull)
                return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }
}
