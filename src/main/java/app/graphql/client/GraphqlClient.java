package app.graphql.client;

import android.content.Context;

import app.graphql.CacheKeyGenerator;

import app.graphql.client.source.cloud.api.GraphqlEndpoint;
import app.graphql.client.source.cloud.api.CloudGraphqlApi;
import app.network.NetworkApi;
import app.network.NetworkClientFactory;
import app.user.session.SessionStore;

import com.evlatia.graphql.data.db.GraphqlDatabase;

import retrofit2.Retrofit;

public class GraphqlClient {
    private static CacheKeyGenerator keyGenerator;

    private static GraphqlDatabase database;

    private static Retrofit service;

    private static CloudGraphqlApi cloudApi;

    public static synchronized void init(Context context) {
        // Only the first call sets anything up; later calls are ignored, whatever context they
        // pass.
        if (service == null) {
            // The application context is used so these static fields do not hold a shorter-lived
            // context.
            SessionStore session = new SessionStore(context.getApplicationContext());
            // The Application object must implement NetworkApi, or this cast throws
            // ClassCastException.
            service = NetworkClientFactory.create(context.getApplicationContext(), GraphqlEndpoint.graphqlUrl, (NetworkApi) context.getApplicationContext(), session);
            keyGenerator = new CacheKeyGenerator(session);
            // Unlike the lines above, the database gets the context exactly as passed.
            database = GraphqlDatabase.getDatabase(context);
        }
    }

    public static synchronized CacheKeyGenerator getKeyGenerator() {
        if (keyGenerator == null)
            throw new RuntimeException("Please call init() before using graphql library");

        return keyGenerator;
    }

    public static GraphqlDatabase getDatabase() {
        if (database == null)
            throw new RuntimeException("Please call init() before using graphql library");

        return database;
    }

    private static Retrofit getService() {
        if (service == null) {
            throw new RuntimeException("Please call init() before using graphql library");
        }
        return service;
    }

    /**
     * Built lazily on first use; getService() throws if init() has not run yet.
     */
    public static CloudGraphqlApi getCloudApi() {
        if (cloudApi == null) {
            cloudApi = getService().create(CloudGraphqlApi.class);
        }
        return cloudApi;
    }
}
