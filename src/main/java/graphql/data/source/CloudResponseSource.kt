/*
 * Turns the raw answers of one batched fetch into a GraphqlTypeRegistry keyed by each request's
 * typeOfT. fetchResponse pairs answer i with request i, parses a present data element into that
 * type and a present errors element into a GraphqlError list, and leaves the type out of a map
 * when its element is missing or JSON null.
 */
package graphql.data.source

import app.graphql.mapping.cache.CloudDataStore
import app.graphql.model.GraphqlCacheStrategy
import app.graphql.model.GraphqlError
import app.graphql.model.GraphqlRequest
import app.graphql.model.GraphqlTypeRegistry
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Fetches through CloudDataStore and maps answer i to request i's type: its `data` becomes the
 * instance, its `errors` the error list.
 */
internal class CloudResponseSource(private val cloudDataStore: CloudDataStore) : ResponseSource {

    private val gson = Gson()
    /**
     * A TypeToken keeps the generic List<GraphqlError>, which a plain class literal would lose to
     * erasure.
     */
    private val errorListType = object : TypeToken<List<GraphqlError>>() {}.type

    override suspend fun fetchResponse(request: List<GraphqlRequest>,
                                       strategy: GraphqlCacheStrategy): GraphqlTypeRegistry {
        val answers = cloudDataStore.getResponse(request, strategy).originalResponse
        val instances = HashMap<Type, Any>()
        val errors = HashMap<Type, List<GraphqlError>>()
        answers.forEachIndexed { index, answer ->
            val type = request[index].typeOfT
            val body = answer.asJsonObject
            // Two requests with the same typeOfT share one map key, so the later answer's data
            // replaces the earlier one's.
            body.get("data").present()?.let { instances[type] = gson.fromJson(it, type) }
            body.get("errors").present()?.let { errors[type] = gson.fromJson(it, errorListType) }
        }
        return GraphqlTypeRegistry(instances, errors, false)
    }

    private fun JsonElement?.present(): JsonElement? = if (this == null || isJsonNull) null else this
}
