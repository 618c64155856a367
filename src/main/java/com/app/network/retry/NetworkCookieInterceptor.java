package com.app.network.retry;

import android.content.Context;

import java.io.IOException;

import app.network.NetworkApi;
import app.network.retry.RetryInterceptor;
import app.user.session.SessionStore;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the signed-in user's access token as a bearer token, retries 5xx answers and hands the
 * answer's cookies to the NetworkApi.
 */
public class NetworkCookieInterceptor extends RetryInterceptor {
  private final NetworkApi api;
  private final SessionStore sessionStore;

  public NetworkCookieInterceptor(Context context, NetworkApi api, SessionStore sessionStore) {
    this.api = api;
    this.sessionStore = sessionStore;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request.Builder request = chain.request().newBuilder();
    String token = sessionStore.getAccessToken();
    if (sessionStore.isLoggedIn() && token != null && !token.isEmpty()) {
      request.header("Authorization", "Bearer " + token);
    }
    Response response = retry(chain, request.build());
    api.addCookie(response);
    return response;
  }
}
