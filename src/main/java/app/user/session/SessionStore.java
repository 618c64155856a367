/*
 * Stores the login flag, user id, name, email and access token under fixed keys of one private
 * preferences file. Getters fall back to false or an empty string for a missing key, and every
 * write goes through apply().
 */
package app.user.session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the session in private SharedPreferences, so every SessionStore of the app sees the same
 * values.
 */
public class SessionStore implements UserSession {
  /**
   * Renaming this file or any key below leaves values saved under the old name unread.
   */
  private static final String PREF_NAME = "sobat_user_session";
  private static final String KEY_LOGGED_IN = "is_logged_in";
  private static final String KEY_USER_ID = "user_id";
  private static final String KEY_NAME = "name";
  private static final String KEY_EMAIL = "email";
  private static final String KEY_ACCESS_TOKEN = "access_token";

  private final SharedPreferences preferences;

  public SessionStore(Context context) {
    this.preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
  }

  @Override
  public boolean isLoggedIn() {
    return preferences.getBoolean(KEY_LOGGED_IN, false);
  }

  @Override
  public void setLoggedIn(boolean loggedIn) {
    // apply() updates the in-memory values at once and writes to disk in the background, so a read
    // right after sees the new value.
    preferences.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
  }

  @Override
  public String getUserId() {
    return preferences.getString(KEY_USER_ID, "");
  }

  @Override
  public String getAccessToken() {
    return preferences.getString(KEY_ACCESS_TOKEN, "");
  }

  @Override
  public void setAccessToken(String accessToken) {
    preferences.edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
  }

  @Override
  public void saveUserData(String userId, String name, String email) {
    preferences.edit()
        .putString(KEY_USER_ID, userId)
        .putString(KEY_NAME, name)
        .putString(KEY_EMAIL, email)
        .apply();
  }

  @Override
  public void logout() {
    // clear() drops every key, so afterwards isLoggedIn() is false and the user id and token read
    // as empty strings.
    preferences.edit().clear().apply();
  }
}
