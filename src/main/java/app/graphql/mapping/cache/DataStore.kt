/*
 * Declares an empty interface that CloudDataStore implements; it requires no members.
 */
package app.graphql.mapping.cache

interface DataStore{

}
