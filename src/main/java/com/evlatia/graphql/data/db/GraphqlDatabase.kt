/*
 * Keeps one Room database per process, built on the first getDatabase call and reused after that,
 * and exposes its DAO.
 */
package com.evlatia.graphql.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [GraphqlDatabaseModel::class], version = 1, exportSchema=false)
abstract class GraphqlDatabase: RoomDatabase() {

    abstract fun graphqlDao(): GraphqlDao

    companion object {

        @Volatile
        private var instance: GraphqlDatabase? = null

        @JvmStatic
        fun getDatabase(context: Context): GraphqlDatabase {
            // Double-checked locking: the outer check skips the lock once the database is built,
            // and the inner check stops two racing threads from each building one.
            if(instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = buildDatabase(context)
                    }
                }
            }
            return instance!!
        }

        private fun buildDatabase(context: Context): GraphqlDatabase {
            return Room.databaseBuilder(
                    context,
                    GraphqlDatabase::class.java,
                    "tokopedia_graphql"
            ).fallbackToDestructiveMigration()
                    .build()
        }
    }
}
