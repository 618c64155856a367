package com.app.network.client;

import android.content.Context;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Collects the interceptors, in the order added, and builds the OkHttpClient.
 */
public class ClientBuilder {
  private final OkHttpClient.Builder builder;

  public ClientBuilder(Context context, OkHttpClient.Builder builder) {
    this.builder = builder;
  }

  public ClientBuilder addInterceptor(Interceptor interceptor) {
    builder.addInterceptor(interceptor);
    return this;
  }

  public OkHttpClient build() {
    return builder.build();
  }
}
