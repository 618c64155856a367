package app.graphql.model;

import c.a.c.i_2;

import java.util.ArrayList;

public final class GraphqlResponseInternal {
    private i_2 originalResponse;

    private boolean isCached;

    private ArrayList<Integer> cachedIndexes;

    public ArrayList<Integer> getCachedIndexes() {
        return this.cachedIndexes;
    }

    public i_2 getOriginalResponse() {
        return this.originalResponse;
    }

    public boolean isCached() {
        return this.isCached;
    }

    @Override
    public String toString() {
        // cachedIndexes is left out of this string.
        return "GraphqlResponseInternal{originalResponse=" + this.originalResponse + ", isCached=" + this.isCached + '}';
    }

    /**
     * Keeps the caller's list itself; later changes to it show up here.
     */
    public GraphqlResponseInternal(i_2 originalResponse, boolean isCached, ArrayList<Integer> cachedIndexes) {
        this(originalResponse, isCached);
        this.cachedIndexes = cachedIndexes;
    }

    /**
     * cachedIndexes stays null when this constructor is used directly.
     */
    public GraphqlResponseInternal(i_2 originalResponse, boolean isCached) {
        this.originalResponse = originalResponse;
        this.isCached = isCached;
    }
}
