package com.evlatia.graphql.data.db;

import androidx.room.g_2;
import androidx.room.l;
import androidx.room.s.f_2;

import b.q.a.b_2;
import b.q.a.c_2;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room database with a single table, `tokopedia_graphql`. The schema in the CREATE statement and
 * the expected schema built in h() must describe the same columns.
 */
public class GraphqlDatabase_Impl extends GraphqlDatabase {

  /**
   * volatile so a thread that skips the lock in graphqlDao() still sees a fully built DAO.
   */
  private volatile GraphqlDao _graphqlDao;

  @Override
  public GraphqlDao graphqlDao() {
    // Double-checked lazy creation: at most one GraphqlDao_Impl per database object. The lock is
    // only taken until the first one exists.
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
  protected g_2 d() {
    return new g_2(this, "tokopedia_graphql");
  }

  @Override
  protected c_2 a(androidx.room.a configuration) {
    final l _openCallback = new l(configuration, new l.a(2) {
      @Override
      public void a(b_2 _db) {
        // `key` is the primary key and NOT NULL, `value` may be NULL, and `expiredTime` is NOT
        // NULL. Any change here must also be made to the expected columns in h(), or opening the
        // database throws.
        _db.b("CREATE TABLE IF NOT EXISTS `tokopedia_graphql` (`key` TEXT NOT NULL, `value` TEXT, `expiredTime` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here must equal the first hash passed after this callback, so the two
        // literals change together.
        _db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"cc07124165a1671597a3bfafb051c3b6\")");
      }

      @Override
      public void b(b_2 _db) {
        // Only the cache table is dropped here. room_master_table is left in place.
        _db.b("DROP TABLE IF EXISTS `tokopedia_graphql`");
      }

      @Override
      protected void c(b_2 _db) {
        // The list may be null, in which case nothing runs. Its size is read once before the loop.
        if (GraphqlDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = GraphqlDatabase_Impl.this.g.size(); _i < _size; _i++) {
            GraphqlDatabase_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(b_2 _db) {
        GraphqlDatabase_Impl.this.a_4 = _db;
        GraphqlDatabase_Impl.this.a(_db);
        if (GraphqlDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = GraphqlDatabase_Impl.this.g.size(); _i < _size; _i++) {
            GraphqlDatabase_Impl.this.g.get(_i).c(_db);
          }
        }
      }

      @Override
      protected void h(b_2 _db) {
        // Expected schema: three columns, so the map capacity is 3. The boolean matches NOT NULL
        // in the CREATE statement, and the last argument is 1 only for the primary-key column
        // `key`.
        final HashMap<String, f_2.a> _columnsTokopediaGraphql = new HashMap<String, f_2.a>(3);
        _columnsTokopediaGraphql.put("key", new f_2.a("key", "TEXT", true, 1));
        _columnsTokopediaGraphql.put("value", new f_2.a("value", "TEXT", false, 0));
        _columnsTokopediaGraphql.put("expiredTime", new f_2.a("expiredTime", "INTEGER", true, 0));
        // The table has no foreign keys or indices, so both sets stay empty unless the CREATE
        // statement gains some.
        final HashSet<f_2.b_2> _foreignKeysTokopediaGraphql = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesTokopediaGraphql = new HashSet<f_2.d_2>(0);
        final f_2 _infoTokopediaGraphql = new f_2("tokopedia_graphql", _columnsTokopediaGraphql, _foreignKeysTokopediaGraphql, _indicesTokopediaGraphql);
        final f_2 _existingTokopediaGraphql = f_2.a(_db, "tokopedia_graphql");
        // Any difference between the expected and the actual table fails the open, and the message
        // prints both.
        if (! _infoTokopediaGraphql.equals(_existingTokopediaGraphql)) {
          throw new IllegalStateException("Migration didn't properly handle tokopedia_graphql(com.evlatia.graphql.data.db.GraphqlDatabaseModel).\n"
                  + " Expected:\n" + _infoTokopediaGraphql + "\n"
                  + " Found:\n" + _existingTokopediaGraphql);
        }
      }
    }, "cc07124165a1671597a3bfafb051c3b6", "ed87f007f51585b950a71f385795142b");
    // The helper config takes two values from the configuration plus the open callback above,
    // which carries the schema and the hashes.
    final c_2.b_2.a _sqliteConfigBuilder = c_2.b_2.a(configuration.b);
    _sqliteConfigBuilder.a(configuration.c);
    _sqliteConfigBuilder.a(_openCallback);
    final c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }
}
