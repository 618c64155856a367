package app.graphql.client.source.cloud.api

import app.endpoints.ApiEndpoints

/**
 * The GraphQL endpoint: SobatMainApplication sets it before GraphqlClient.init reads it.
 */
object GraphqlEndpoint {
    @JvmField
    var graphqlUrl: String = ApiEndpoints.graphqlUrl
}
