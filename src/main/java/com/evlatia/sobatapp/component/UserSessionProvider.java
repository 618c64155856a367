package com.evlatia.sobatapp.component;

import app.user.session.UserSession;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies UserSession from AppDependencies.createUserSession().
 */
public final class UserSessionProvider implements Factory<UserSession> {
  private final AppDependencies module;

  public UserSessionProvider(AppDependencies module) {
    this.module = module;
  }

  @Override
  public UserSession get() {
    // A null result throws. Every get() calls createUserSession() again unless the provider is
    // wrapped in DoubleCheck.
    return Preconditions.checkNotNull(module.createUserSession(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserSession> create(AppDependencies module) {
    return new UserSessionProvider(module);
  }
}
