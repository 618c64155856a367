package graphql.domain.provider

import app.graphql.CacheManager
import app.graphql.client.GraphqlClient
import app.graphql.mapping.cache.CloudDataStore
import graphql.data.source.CloudResponseSource
import graphql.data.source.ResponseSource

/**
 * Gives the app's one ResponseSource, built over GraphqlClient on first use (after
 * GraphqlClient.init).
 */
class ResponseSourceProvider private constructor() {

    private val cloudSource: ResponseSource by lazy {
        CloudResponseSource(
            CloudDataStore(
                GraphqlClient.getCloudApi(),
                CacheManager(GraphqlClient.getDatabase().graphqlDao()),
                GraphqlClient.getKeyGenerator()
            )
        )
    }

    fun getSource(): ResponseSource = cloudSource

    companion object {
        private val provider by lazy { ResponseSourceProvider() }

        @JvmStatic
        fun getInstance(): ResponseSourceProvider = provider
    }
}
