/*
 * Assembles a Retrofit instance for one base URL. It combines a Gson that handles only exposed
 * fields, an OkHttp client whose two cookie interceptors share the same NetworkApi and
 * SessionStore, and the converter and call adapter factories. Nothing is cached, so each call
 * builds a new Gson and Retrofit.
 */
package app.network;

import android.content.Context;

import com.app.network.client.ClientBuilder;
import app.network.converter.StringConverterFactory;
import com.app.network.retry.NetworkCookieInterceptor;
import com.app.network.retry.SessionCookieInterceptor;
import app.user.session.SessionStore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkClientFactory {
  public static Retrofit create(Context context,
                                String baseUrl,
                                NetworkApi api,
                                SessionStore sessionStore) {

    // Build Gson to parse json.
    GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    // Only fields marked @Expose are read or written; unannotated model fields are skipped.
    gsonBuilder.excludeFieldsWithoutExposeAnnotation();
    // Lenient mode accepts slightly malformed JSON instead of failing.
    gsonBuilder.setLenient();
    Gson gson = gsonBuilder.create();

    // Build OkHttpClient.
    ClientBuilder builder = new ClientBuilder(context, new OkHttpClient.Builder());
    builder.addInterceptor(new NetworkCookieInterceptor(context, api, sessionStore));
    builder.addInterceptor(new SessionCookieInterceptor(api, sessionStore));

    // Build Retrofit.
    Retrofit.Builder retrofit = new Retrofit.Builder();
    retrofit.baseUrl(baseUrl);
    // This is registered before Gson because Retrofit uses the first factory that returns a
    // converter, and Gson would otherwise claim String bodies as JSON.
    retrofit.addConverterFactory(new StringConverterFactory());
    retrofit.addConverterFactory(GsonConverterFactory.create(gson));
    retrofit.addCallAdapterFactory(CoroutineCallAdapterFactory.create());
    retrofit.addCallAdapterFactory(ErrorCallAdapterFactory.create());
    retrofit.client(builder.build());
    return retrofit.build();
  }
}
