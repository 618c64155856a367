package app.di.component;

import com.app.di.logger.api.LogApi;
import logger.repository.LogRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() first takes a LogApi from apiProvider, so every repository is created with its own
 * get() result.
 */
public final class RepositoryProvider implements Factory<LogRepository> {
  private final LoggerModule module;

  private final Provider<LogApi> apiProvider;

  public RepositoryProvider(LoggerModule module, Provider<LogApi> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  public static Factory<LogRepository> create(LoggerModule module,
      Provider<LogApi> apiProvider) {
    return new RepositoryProvider(module, apiProvider);
  }

  @Override
  public LogRepository get() {
    // Only the repository result is null-checked here; apiProvider's result is checked in
    // ApiProvider.
    return Preconditions.checkNotNull(module.createRepository(apiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
