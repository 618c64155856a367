package app.graphql.model;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class GraphqlTypeRegistry {
    private Map<Type, Object> instances;

    private Map<Type, List<GraphqlError>> errorsByType;

    public GraphqlTypeRegistry(Map<Type, Object> instances,
                               Map<Type, List<GraphqlError>> graphqlErrors, boolean isDebug) {
        this.instances = instances;
        this.errorsByType = graphqlErrors;

    }

    /**
     * The cast is unchecked, so a wrong T fails at the caller's assignment; the catch covers a
     * null map.
     */
    public final <T> T getInstance(Type type) {
        try {
            return (T) this.instances.get(type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null for a type with no entry.
     */
    public final List<GraphqlError> getErrors(Type type) {
        return this.errorsByType.get(type);
    }
}
