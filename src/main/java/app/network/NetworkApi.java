/*
 * Defines cookie handling, session data, user agent and base URL operations; NetworkClientFactory
 * passes one instance to both cookie interceptors.
 */
package app.network;

import app.network.model.Session;

import okhttp3.Response;

public interface NetworkApi {
  void addCookie(Response response);

  void saveCookies(Response response, boolean hasAdditional, boolean itself);

  void clearCookies();

  void refresh();

  void setUserAgent(String userAgent);

  void setBaseUrl(String domain);

  Session getSession();

  void addRequestCookie(Response response);
}
