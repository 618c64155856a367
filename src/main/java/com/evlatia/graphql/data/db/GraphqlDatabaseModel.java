/*
 * Plain row holder for one cached entry: its key, its value and its expiry time.
 */
package com.evlatia.graphql.data.db;

public class GraphqlDatabaseModel {
    public String key = "";
    public String value;
    public long expiredTime = 0;
}
