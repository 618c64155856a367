package app.endpoints

object ApiEndpoints {

    val sobatUrl: String = "https://portal.marketplace.example/"

    val graphqlUrl: String = "https://gql.marketplace.example/graphql/"

    /**
     * Each base URL ends with a slash so relative paths can be appended.
     */
    val apiUrl: String = "https://api.marketplace.example/"

}
