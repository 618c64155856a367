/*
 * Supplies the ResponseSource that AppComponent hands to ResolverFactory, taken from
 * LoggerModule.provideRepository on each get().
 */
package app.di.component;

import graphql.data.source.ResponseSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StorageProvider implements Factory<ResponseSource> {
  private final LoggerModule module;

  public StorageProvider(LoggerModule module) {
    this.module = module;
  }

  public static Factory<ResponseSource> create(LoggerModule module) {
    return new StorageProvider(module);
  }

  @Override
  public ResponseSource get() {
    // A null from provideRepository throws NullPointerException here instead of reaching the use
    // case.
    return Preconditions.checkNotNull(module.provideRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
