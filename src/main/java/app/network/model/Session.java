/*
 * Mutable holder for a base URL, user agent and token returned by NetworkApi.getSession; each
 * field stays null until set.
 */
package app.network.model;

public class Session {
  private String baseUrl, userAgent, token;

  public String getBaseUrl() {
    return baseUrl;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public String getToken() {
    return token;
  }

  public void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }

  public void setToken(String token) {
    this.token = token;
  }
}
