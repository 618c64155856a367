/*
 * Dagger factory returning the ResponseSource from AppDependencies.getStorage(); it throws
 * NullPointerException when that call returns null.
 */
package com.evlatia.sobatapp.component;

import graphql.data.source.ResponseSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryProvider implements Factory<ResponseSource> {
  private final AppDependencies module;

  public RepositoryProvider(AppDependencies module) {
    this.module = module;
  }

  @Override
  public ResponseSource get() {
    // Each call asks the module again. DaggerAppComponent wraps this factory in DoubleCheck, so
    // there the module is asked only once.
    return Preconditions.checkNotNull(module.getStorage(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ResponseSource> create(AppDependencies module) {
    return new RepositoryProvider(module);
  }
}
