/*
 * Supplies a LogRepository by passing an API taken from apiProvider into
 * LoggerModule.createRepository.
 */
package app.di.component;

import logger.api.MitraLogApi;
import logger.repository.LogRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() first takes a MitraLogApi from apiProvider, so every repository is created with its own
 * get() result.
 */
public final class RepositoryProvider implements Factory<LogRepository> {
  private final LoggerModule module;

  private final Provider<MitraLogApi> apiProvider;

  public RepositoryProvider(LoggerModule module, Provider<MitraLogApi> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  public static Factory<LogRepository> create(LoggerModule module,
      Provider<MitraLogApi> apiProvider) {
    return new RepositoryProvider(module, apiProvider);
  }

  @Override
  public LogRepository get() {
    // apiProvider.get() runs before createRepository, so under AppComponent's wiring provideApi is
    // called once per repository. A null repository throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.createRepository(apiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
