/*
 * Hands out one shared ResponseSourceProvider whose getSource() wires GraphqlClient's cloud API,
 * its Room DAO wrapped in a CacheManager, and its key generator into a new CloudDataStore and
 * CloudResponseSource.
 */
package graphql.domain.provider

import app.graphql.CacheManager
import app.graphql.client.GraphqlClient
import app.graphql.mapping.cache.CloudDataStore
import graphql.data.source.CloudResponseSource
import graphql.data.source.ResponseSource

/**
 * Gives a ResponseSource over GraphqlClient's API, cache and keys (GraphqlClient.init first).
 */
class ResponseSourceProvider private constructor() {

    fun getSource(): ResponseSource = CloudResponseSource(
        CloudDataStore(
            GraphqlClient.getCloudApi(),
            CacheManager(GraphqlClient.getDatabase().graphqlDao()),
            GraphqlClient.getKeyGenerator()
        )
    )

    companion object {
        // Kotlin's lazy is synchronized by default, so concurrent first calls still build a single
        // instance.
        private val provider by lazy { ResponseSourceProvider() }

        @JvmStatic
        fun getInstance(): ResponseSourceProvider = provider
    }
}
