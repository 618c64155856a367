/*
 * Room's implementation of GraphqlDatabase: it supplies the DAO, empties the table, and builds the
 * SQLite open helper whose delegate creates, drops, opens and validates the schema. When the
 * database is first created, the delegate runs createAllTables and then onCreate. On each open it
 * runs onOpen, which hands the connection to the invalidation tracker before any user callbacks
 * run. graphqlDao() lazily creates one GraphqlDao_Impl bound to this database and returns that
 * same instance on every later call.
 */
package com.evlatia.graphql.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room database with a single table, `tokopedia_graphql`. The schema in the CREATE statement and
 * the expected schema built in validateMigration() must describe the same columns.
 */
public class GraphqlDatabase_Impl extends GraphqlDatabase {

  /**
   * volatile, so a thread that reads a non-null value also sees the fully constructed DAO.
   */
  private volatile GraphqlDao _graphqlDao;

  @Override
  public GraphqlDao graphqlDao() {
    // Fast path without locking. The second null check inside synchronized stops two threads that
    // both missed here from each creating a DAO.
    if (_graphqlDao != null) {
      return _graphqlDao;
    } else {
      synchronized(this) {
        if(_graphqlDao == null) {
          _graphqlDao = new GraphqlDao_Impl(this);
        }
        return _graphqlDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All rows are deleted in one transaction. endTransaction() in finally runs even if the DELETE
    // throws, and the deletion is then not committed.
    super.beginTransaction();
    try {
      _db.execSQL("DELETE FROM `tokopedia_graphql`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Registers the single table so that observers are notified when writes change it.
    return new InvalidationTracker(this, "tokopedia_graphql");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version the database is opened at. The first hash after the delegate
    // must match the identity_hash written into room_master_table in createAllTables, because Room
    // compares the two on open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // `key` is the primary key and NOT NULL, `value` may be NULL, and `expiredTime` is NOT
        // NULL. Any change here must also be made to the expected columns in validateMigration(), or opening the
        // database throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tokopedia_graphql` (`key` TEXT NOT NULL, `value` TEXT, `expiredTime` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"cc07124165a1671597a3bfafb051c3b6\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the data table; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `tokopedia_graphql`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were added, so it is checked before looping.
        if (GraphqlDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = GraphqlDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            GraphqlDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the invalidation tracker set up before the callbacks run,
        // so the callbacks already see a ready database.
        GraphqlDatabase_Impl.this.mDatabase = _db;
        GraphqlDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (GraphqlDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = GraphqlDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            GraphqlDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTokopediaGraphql = new HashMap<String, TableInfo.Column>(3);
        // Each column is given as name, SQL type, NOT NULL flag and primary-key position. The 1
        // marks key as the first primary-key column, and 0 means a column is not part of the key.
        _columnsTokopediaGraphql.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsTokopediaGraphql.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        _columnsTokopediaGraphql.put("expiredTime", new TableInfo.Column("expiredTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTokopediaGraphql = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTokopediaGraphql = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTokopediaGraphql = new TableInfo("tokopedia_graphql", _columnsTokopediaGraphql, _foreignKeysTokopediaGraphql, _indicesTokopediaGraphql);
        final TableInfo _existingTokopediaGraphql = TableInfo.read(_db, "tokopedia_graphql");
        // Any difference between the expected and actual columns, foreign keys or indices stops
        // the open with an IllegalStateException that lists both.
        if (! _infoTokopediaGraphql.equals(_existingTokopediaGraphql)) {
          throw new IllegalStateException("Migration didn't properly handle tokopedia_graphql(com.evlatia.graphql.data.db.GraphqlDatabaseModel).\n"
                  + " Expected:\n" + _infoTokopediaGraphql + "\n"
                  + " Found:\n" + _existingTokopediaGraphql);
        }
      }
    }, "cc07124165a1671597a3bfafb051c3b6", "ed87f007f51585b950a71f385795142b");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The configured factory builds the helper with this database's file name and the callback
    // above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
}
