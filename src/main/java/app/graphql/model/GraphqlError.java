package app.graphql.model;

import java.util.List;

/**
 * message and path have no setters or constructor; only reflection fills them.
 */
public class GraphqlError {
    @com.google.gson.annotations.SerializedName("message")
    private String message;

    @com.google.gson.annotations.SerializedName("path")
    private List<String> path;

    public String getMessage() {
        return this.message;
    }

    @Override
    public String toString() {
        return "GraphqlError{message='" + this.message + '\'' + ", path=" + this.path + '}';
    }
}
