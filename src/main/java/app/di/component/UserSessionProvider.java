/*
 * Supplies UserSession to the ServerLoggerManager factory from LoggerModule.provideUserSession,
 * which is queried again on every get().
 */
package app.di.component;

import app.user.session.UserSession;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UserSessionProvider implements Factory<UserSession> {
  /**
   * The module is not null-checked here, because AppComponent's Builder rejects a null module
   * before this class is created.
   */
  private final LoggerModule module;

  public UserSessionProvider(LoggerModule module) {
    this.module = module;
  }

  public static Factory<UserSession> create(LoggerModule module) {
    return new UserSessionProvider(module);
  }

  @Override
  public UserSession get() {
    // A null from provideUserSession throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideUserSession(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
