package app.di.component;

import app.user.session.UserSession;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() asks the module again; nothing is cached between calls.
 */
public final class ConfigProvider implements Factory<UserSession> {
  private final LoggerModule module;

  public ConfigProvider(LoggerModule module) {
    this.module = module;
  }

  public static Factory<UserSession> create(LoggerModule module) {
    return new ConfigProvider(module);
  }

  @Override
  public UserSession get() {
    // A null from provideCache throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideCache(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
