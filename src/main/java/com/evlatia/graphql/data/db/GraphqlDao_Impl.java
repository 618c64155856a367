/*
 * Room data access for the cache table: insertCache writes one row inside a transaction, and
 * getCache reads back the row for a key. The insertion adapter compiles its INSERT OR REPLACE
 * statement and fills it through bindRow. A second insert with the same key therefore replaces the
 * earlier row rather than adding a new one. Both methods go through the RoomDatabase passed to the
 * constructor, which owns the connection and the transactions.
 */
package com.evlatia.graphql.data.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

public class GraphqlDao_Impl implements GraphqlDao {
  /**
   * The database that every statement and transaction in this DAO runs against; this class never
   * closes it.
   */
  private final RoomDatabase graphqlDatabase;

  /**
   * Built once in the constructor and reused by each insertCache call.
   */
  private final EntityInsertionAdapter<GraphqlDatabaseModel> insertionAdapter;

  public GraphqlDao_Impl(RoomDatabase graphqlDatabase) {
    this.graphqlDatabase = graphqlDatabase;
    this.insertionAdapter = new EntityInsertionAdapter<GraphqlDatabaseModel>(graphqlDatabase) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tokopedia_graphql`(`key`,`value`,`expiredTime`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GraphqlDatabaseModel value) {
        bindRow(stmt, value);
      }
    };
    new EntityDeletionOrUpdateAdapter<GraphqlDatabaseModel>(graphqlDatabase) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tokopedia_graphql` WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GraphqlDatabaseModel value) {
        bindKey(stmt, 1, value.key);
      }
    };
    new EntityDeletionOrUpdateAdapter<GraphqlDatabaseModel>(graphqlDatabase) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `tokopedia_graphql` SET `key` = ?,`value` = ?,`expiredTime` = ? WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GraphqlDatabaseModel value) {
        bindRow(stmt, value);
        bindKey(stmt, 4, value.key);
      }
    };
    new SharedSQLiteStatement(graphqlDatabase) {
      @Override
      public String createQuery() {
        return "DELETE FROM tokopedia_graphql";
      }
    };
  }

  /**
   * Fills placeholders 1 to 3 in the column order key, value, expiredTime. A null key or value
   * binds NULL, while expiredTime is a primitive long and always binds a number.
   */
  private static void bindRow(SupportSQLiteStatement stmt, GraphqlDatabaseModel value) {
    if (value.key == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.key);
    }
    if (value.value == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.value);
    }
    stmt.bindLong(3, value.expiredTime);
  }

  /**
   * Binds a possibly null key at the given placeholder index, binding NULL when the key is null.
   */
  private static void bindKey(SupportSQLiteStatement stmt, int index, String key) {
    if (key == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, key);
    }
  }

  @Override
  public void insertCache(GraphqlDatabaseModel cacheDatabase) {
    // The insert runs between beginTransaction() and setTransactionSuccessful(). endTransaction()
    // sits in finally, so it also runs when the insert throws, and the commit is then skipped.
    graphqlDatabase.beginTransaction();
    try {
      // The key column is NOT NULL with no default, so SQLite's REPLACE falls back to ABORT for a
      // null key; the insert fails and the transaction is left uncommitted.
      insertionAdapter.insert(cacheDatabase);
      graphqlDatabase.setTransactionSuccessful();
    } finally {
      graphqlDatabase.endTransaction();
    }
  }

  @Override
  public GraphqlDatabaseModel getCache(String key) {
    // `=` matches the key exactly: no wildcards and no case folding.
    final String _sql = "SELECT * FROM tokopedia_graphql WHERE key = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null key binds NULL, and `= NULL` matches no row, so the result is null.
    if (key == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, key);
    }
    final Cursor _cursor = graphqlDatabase.query(_statement);
    try {
      // Column indexes are looked up by name, so the column order of SELECT * does not matter; a
      // missing column throws IllegalArgumentException.
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfExpiredTime = _cursor.getColumnIndexOrThrow("expiredTime");
      final GraphqlDatabaseModel _result;
      // LIMIT 1 and the primary key allow at most one row; when there is none, moveToFirst() is
      // false and the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new GraphqlDatabaseModel();
        _result.key = _cursor.getString(_cursorIndexOfKey);
        _result.value = _cursor.getString(_cursorIndexOfValue);
        _result.expiredTime = _cursor.getLong(_cursorIndexOfExpiredTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed even if reading a column throws, and _statement.release() runs after it.
      _cursor.close();
      _statement.release();
    }
  }
}
