/*
 * Room access to the CacheEntities table: reads one cached row by keyId, or null, and inserts
 * rows, replacing any conflicting row.
 */
package com.evlatia.graphql.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface GraphqlDao {

    @Query("SELECT * FROM CacheEntities WHERE keyId = :keyId")
    fun getCache(keyId: String): GraphqlDatabaseModel?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCache(cache: GraphqlDatabaseModel)

}
