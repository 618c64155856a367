/*
 * Dagger factory that hands out the application Context from AppDependencies and rejects a null
 * one.
 */
package com.evlatia.sobatapp.component;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextProvider implements Factory<Context> {
  private final AppDependencies module;

  public ContextProvider(AppDependencies module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // A null from getAppContext() throws NullPointerException with this message instead of being
    // returned.
    return Preconditions.checkNotNull(module.getAppContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(AppDependencies module) {
    return new ContextProvider(module);
  }
}
