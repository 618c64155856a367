package app.graphql.model;

import app.graphql.CacheDuration;

/**
 * Fields are set only in the private constructor, from a Builder, and never change afterwards.
 */
public class GraphqlCacheStrategy {
    private CacheStrategy type;
    private long expiryTime;
    private boolean isSessionIncluded;

    public long getExpiryTime() {
        return this.expiryTime;
    }

    public CacheStrategy getType() {
        return this.type;
    }

    public boolean isSessionIncluded() {
        return isSessionIncluded;
    }

    @Override
    public String toString() {
        return "GraphqlCacheStrategy{type=" + this.type + ", expiryTime=" + this.expiryTime + ", isSessionIncluded=" + this.isSessionIncluded + '}';
    }

    /**
     * Private so that instances come only from Builder.build().
     */
    private GraphqlCacheStrategy(Builder builder) {
        this.type = builder.type;
        // an unset expiry falls back to 30 minutes
        this.expiryTime = builder.expiryTime < 1 ? CacheDuration.MINUTE_30
                .getMillis() : builder.expiryTime;
        this.isSessionIncluded = builder.sessionIncluded;
    }

    public static class Builder {
        private CacheStrategy type;
        private long expiryTime;
        /**
         * Defaults to true: strategies include the session unless the builder changes it.
         */
        private boolean sessionIncluded = true;

        /**
         * type is stored without a null check; build() passes it on as is.
         */
        public Builder(CacheStrategy type) {
            this.type = type;
        }

        public GraphqlCacheStrategy build() {
            return new GraphqlCacheStrategy(this);
        }
    }
}
