package app.graphql.model;

/**
 * Cache policies; GraphqlCacheStrategy.Builder takes one and stores it unchanged.
 */
public enum CacheStrategy {
    NONE,
    CACHE_FIRST,
    CACHE_ONLY,
    ALWAYS_CLOUD,
    CLOUD_THEN_CACHE;
}
