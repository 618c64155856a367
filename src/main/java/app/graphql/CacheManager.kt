package app.graphql

import com.evlatia.graphql.data.db.GraphqlDao
import com.evlatia.graphql.data.db.GraphqlDatabaseModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Writes GraphQL answers to the Room cache. Room refuses the main thread, so the write runs on IO.
 */
class CacheManager(private val dao: GraphqlDao) {

    suspend fun put(key: String, value: String, expiry: Long) = withContext(Dispatchers.IO) {
        val model = GraphqlDatabaseModel()
        model.key = key
        model.value = value
        model.expiredTime = System.currentTimeMillis() + expiry
        dao.insertCache(model)
    }
}
