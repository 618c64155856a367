package app.graphql.client.source.cloud.api;

import java.util.List;

import app.graphql.model.GraphqlRequest;
import com.google.gson.JsonArray;
import kotlinx.coroutines.Deferred;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Posts a batch of GraphQL requests to the endpoint; the answer holds one {data, errors} per
 * request, in order.
 */
public interface CloudGraphqlApi {
  @POST(".")
  Deferred<JsonArray> getResponseDeferred(@Body List<GraphqlRequest> requests);
}
