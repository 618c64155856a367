package com.evlatia.graphql.data.db;

import android.database.Cursor;

import androidx.room.b_2;
import androidx.room.c_2;
import androidx.room.j_2;
import androidx.room.m;
import androidx.room.p;

import b.q.a.f_2;

/**
 * Writes and reads cache rows in `tokopedia_graphql`, one row per key.
 */
public class GraphqlDao_Impl implements GraphqlDao {
  private final j_2 graphqlDatabase;

  private final c_2 insertionAdapter;

  public GraphqlDao_Impl(j_2 graphqlDatabase) {
    this.graphqlDatabase = graphqlDatabase;
    // OR REPLACE: inserting an existing key overwrites that row instead of failing.
    this.insertionAdapter = new c_2<GraphqlDatabaseModel>(graphqlDatabase) {
      @Override
      public String c() {
        return "INSERT OR REPLACE INTO `tokopedia_graphql`(`key`,`value`,`expiredTime`) VALUES (?,?,?)";
      }

      @Override
      public void a(f_2 stmt, GraphqlDatabaseModel value) {
        // Null fields are bound as SQL NULL. Parameter indexes start at 1 and follow the column
        // order in the INSERT.
        if (value.key == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.key);
        }
        if (value.value == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.value);
        }
        stmt.a(3, value.expiredTime);
      }
    };
    new b_2<GraphqlDatabaseModel>(graphqlDatabase) {
      @Override
      public String c() {
        return "DELETE FROM `tokopedia_graphql` WHERE `key` = ?";
      }
    };
    new b_2<GraphqlDatabaseModel>(graphqlDatabase) {
      @Override
      public String c() {
        return "UPDATE OR REPLACE `tokopedia_graphql` SET `key` = ?,`value` = ?,`expiredTime` = ? WHERE `key` = ?";
      }
    };
    new p(graphqlDatabase) {
      @Override
      public String c() {
        final String query = "DELETE FROM tokopedia_graphql";
        return query;
      }
    };
  }

  @Override
  public void insertCache(GraphqlDatabaseModel cacheDatabase) {
    // The insert runs between c() and k(). e() sits in finally, so it also runs when the insert
    // throws, and k() is then skipped.
    graphqlDatabase.c();
    try {
      insertionAdapter.a(cacheDatabase);
      graphqlDatabase.k();
    } finally {
      graphqlDatabase.e();
    }
  }

  @Override
  public GraphqlDatabaseModel getCache(String key) {
    // LIKE, not `=`: `%` and `_` inside the key act as wildcards, and SQLite matches ASCII letters
    // case-insensitively. LIMIT 1 returns one of possibly several matches, in no set order.
    final String _sql = "SELECT * FROM tokopedia_graphql WHERE key LIKE ? LIMIT 1";
    final m _statement = m.b(_sql, 1);
    // A null key binds NULL, and `LIKE NULL` matches no row, so the result is null.
    if (key == null) {
      _statement.a(1);
    } else {
      _statement.a(1, key);
    }
    final Cursor _cursor = graphqlDatabase.a(_statement);
    try {
      // Column positions are looked up by name. A missing column throws instead of reading the
      // wrong field.
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfExpiredTime = _cursor.getColumnIndexOrThrow("expiredTime");;
      final GraphqlDatabaseModel _result;
      // Returns null when nothing matches, so callers must handle a missing entry.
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
      // The cursor is closed even if reading a column throws, and _statement.b() runs after it.
      _cursor.close();
      _statement.b();
    }
  }
}
