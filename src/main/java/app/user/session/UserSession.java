package app.user.session;

/**
 * The signed-in partner's session, as the page hands it over through the JavaScript bridge.
 */
public interface UserSession {
  boolean isLoggedIn();

  void setLoggedIn(boolean loggedIn);

  String getUserId();

  String getAccessToken();

  void setAccessToken(String accessToken);

  void saveUserData(String userId, String name, String email);

  void logout();
}
