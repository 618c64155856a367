/*
 * Declares a suspending source that turns a list of GraphQL requests and a cache strategy into a
 * GraphqlTypeRegistry.
 */
package graphql.data.source

import app.graphql.model.GraphqlCacheStrategy
import app.graphql.model.GraphqlRequest
import app.graphql.model.GraphqlTypeRegistry

interface ResponseSource{

    suspend fun fetchResponse(request: List<GraphqlRequest>,
                              strategy: GraphqlCacheStrategy) : GraphqlTypeRegistry
}
