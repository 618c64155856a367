package app.graphql.model;

import java.lang.reflect.Type;
import java.util.Map;

public class GraphqlRequest {
    @c.a.c.y.a
    @c.a.c.y.c_2("query")
    private String query;

    @c.a.c.y.a
    @c.a.c.y.c_2("variables")
    private Map<String, Object> variables;

    @c.a.c.y.a
    @c.a.c.y.c_2("operationName")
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
