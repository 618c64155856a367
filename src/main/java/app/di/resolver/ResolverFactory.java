/*
 * Creates SobatInfoUseCase instances for the ServerLoggerManager factory from a ResponseSource
 * provider.
 */
package app.di.resolver;

import graphql.data.source.ResponseSource;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new SobatInfoUseCase over the current storageProvider result.
 */
public final class ResolverFactory implements Factory<SobatInfoUseCase> {
  /**
   * No null check is done on its result here, because in AppComponent's wiring StorageProvider
   * already rejects a null source.
   */
  private final Provider<ResponseSource> storageProvider;

  public ResolverFactory(Provider<ResponseSource> storageProvider) {
    this.storageProvider = storageProvider;
  }

  public static Factory<SobatInfoUseCase> create(Provider<ResponseSource> storageProvider) {
    return new ResolverFactory(storageProvider);
  }

  @Override
  public SobatInfoUseCase get() {
    return new SobatInfoUseCase(storageProvider.get());
  }
}
