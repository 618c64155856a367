package app.graphql.model;

import java.lang.reflect.Type;
import java.util.Map;

public class GraphqlRequest {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("query")
    private String query;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("variables")
    private Map<String, Object> variables;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("operationName")
    private String operationName;

    /**
     * transient keeps typeOfT and shouldThrow out of Java serialization, unlike the three fields
     * above.
     */
    private transient Type typeOfT;

    private transient boolean shouldThrow = true;


    public Type getTypeOfT() {
        return this.typeOfT;
    }

    @Override
    public String toString() {
        return "GraphqlRequest{query='" + this.query + '\'' + ", variables=" + this.variables + ", operationName='" + this.operationName + '\'' + ", typeOfT=" + this.typeOfT + ", shouldThrow=" + this.shouldThrow + '}';
    }

    public GraphqlRequest(String query, Type typeOfT, Map<String, Object> variables) {
        this(query, typeOfT);
        // Stores the caller's map itself, so later changes to it appear here.
        this.variables = variables;
    }

    /**
     * variables and operationName stay null with this constructor.
     */
    public GraphqlRequest(String query, Type typeOfT) {
        this.query = query;
        this.typeOfT = typeOfT;
    }
}
