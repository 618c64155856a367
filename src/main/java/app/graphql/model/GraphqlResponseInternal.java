package app.graphql.model;

import com.google.gson.JsonArray;

import java.util.ArrayList;

public final class GraphqlResponseInternal {
    private JsonArray originalResponse;

    private boolean isCached;

    private ArrayList<Integer> cachedIndexes;

    public ArrayList<Integer> getCachedIndexes() {
        return this.cachedIndexes;
    }

    public JsonArray getOriginalResponse() {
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
    public GraphqlResponseInternal(JsonArray originalResponse, boolean isCached, ArrayList<Integer> cachedIndexes) {
        this(originalResponse, isCached);
        this.cachedIndexes = cachedIndexes;
    }

    /**
     * cachedIndexes stays null when this constructor is used directly.
     */
    public GraphqlResponseInternal(JsonArray originalResponse, boolean isCached) {
        this.originalResponse = originalResponse;
        this.isCached = isCached;
    }
}
