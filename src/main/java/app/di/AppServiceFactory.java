/*
 * Builds a ServerLoggerManager from four providers: a log repository, the Application, the user
 * session and a SobatInfoUseCase. create() only stores the providers and nothing is resolved until
 * get(). Each get() asks every provider again and constructs a new manager, so no instance is
 * cached here.
 */
package app.di;

import android.app.Application;

import logger.repository.LogRepository;
import app.di.resolver.SobatInfoUseCase;
import app.user.session.UserSession;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppServiceFactory implements Factory<ServerLoggerManager> {
  private final Provider<LogRepository> clientProvider;

  private final Provider<Application> applicationProvider;

  private final Provider<UserSession> userSessionProvider;

  private final Provider<SobatInfoUseCase> resolverProvider;

  public AppServiceFactory(Provider<LogRepository> clientProvider,
      Provider<Application> applicationProvider, Provider<UserSession> userSessionProvider,
      Provider<SobatInfoUseCase> resolverProvider) {
    this.clientProvider = clientProvider;
    this.applicationProvider = applicationProvider;
    this.userSessionProvider = userSessionProvider;
    this.resolverProvider = resolverProvider;
  }

  public static Factory<ServerLoggerManager> create(Provider<LogRepository> clientProvider,
      Provider<Application> applicationProvider, Provider<UserSession> userSessionProvider,
      Provider<SobatInfoUseCase> resolverProvider) {
    return new AppServiceFactory(clientProvider, applicationProvider, userSessionProvider, resolverProvider);
  }

  @Override
  public ServerLoggerManager get() {
    // Providers are read in constructor-argument order: repository first, then application,
    // session and use case.
    return new ServerLoggerManager(clientProvider.get(), applicationProvider.get(), userSessionProvider.get(), resolverProvider.get());
  }
}
