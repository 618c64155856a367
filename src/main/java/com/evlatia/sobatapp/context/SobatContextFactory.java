/*
 * Dagger factory yielding the application Context from AppContextHolder.
 */
package com.evlatia.sobatapp.context;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SobatContextFactory implements Factory<Context> {
  private final AppContextHolder module;

  public SobatContextFactory(AppContextHolder module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // Returns the module's context on each call and throws NullPointerException with this message
    // if it is null.
    return Preconditions.checkNotNull(module.getAppContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(AppContextHolder module) {
    return new SobatContextFactory(module);
  }
}
