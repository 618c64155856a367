package com.app.network.retry;

import java.io.IOException;

import app.network.NetworkApi;
import app.network.retry.RetryInterceptor;
import app.user.session.SessionStore;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Names the signed-in user in the X-User-ID header, retries 5xx answers and hands the answer to
 * the NetworkApi's request cookies.
 */
public class SessionCookieInterceptor extends RetryInterceptor {
  private final NetworkApi api;
  private final SessionStore sessionStore;

  public SessionCookieInterceptor(NetworkApi api, SessionStore sessionStore) {
    this.api = api;
    this.sessionStore = sessionStore;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request.Builder request = chain.request().newBuilder();
    String userId = sessionStore.getUserId();
    if (sessionStore.isLoggedIn() && userId != null && !userId.isEmpty()) {
      request.header("X-User-ID", userId);
    }
    Response response = retry(chain, request.build());
    api.addRequestCookie(response);
    return response;
  }
}
