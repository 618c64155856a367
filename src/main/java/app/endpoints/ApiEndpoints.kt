package app.endpoints

object ApiEndpoints {

    val sobatUrl: String = System.getProperty("sobat.sobatUrl") ?: "https://portal.marketplace.example/"

    val graphqlUrl: String = System.getProperty("sobat.graphqlUrl") ?: "https://gql.marketplace.example/graphql/"

    /**
     * Each base URL ends with a slash so relative paths can be appended. A JVM system property
     * (sobat.sobatUrl, sobat.graphqlUrl, sobat.apiUrl) overrides the URL, e.g. to reach a
     * stand-in server on this machine.
     */
    val apiUrl: String = System.getProperty("sobat.apiUrl") ?: "https://api.marketplace.example/"

}
