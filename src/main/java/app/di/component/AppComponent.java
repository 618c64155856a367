/*
 * Wires the logger dependency graph from one LoggerModule and uses it to fill each
 * ServerLoggerHolder passed to the onResult callback. The Builder must be given a module before
 * build(). The constructor then links the provider factories: the API feeds the repository,
 * storage feeds the use case, and four providers feed the ServerLoggerManager factory, whose
 * output the members injector writes into the holder. No provider here is wrapped in a cache, so
 * every injection asks each factory again.
 */
package app.di.component;

import android.app.Application;

import app.di.AppMembersInjector;
import app.di.AppServiceFactory;
import app.di.ServerLoggerHolder;
import app.di.ServerLoggerManager;
import logger.api.MitraLogApi;
import logger.repository.LogRepository;
import app.di.resolver.SobatInfoUseCase;
import app.di.resolver.ResolverFactory;
import graphql.data.source.ResponseSource;
import app.user.session.UserSession;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppComponent implements LogCallback {
  private Provider<LogRepository> repositoryProvider;

  private Provider<ServerLoggerManager> serviceProvider;

  private MembersInjector<ServerLoggerHolder> membersInjector;

  private Provider<MitraLogApi> apiProvider;

  private Provider<Application> applicationProvider;

  private Provider<UserSession> userSessionProvider;

  private Provider<ResponseSource> storageProvider;

  private Provider<SobatInfoUseCase> helperProvider;

  private AppComponent(Builder builder) {
    initialize(builder);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters because each factory receives providers created above it: apiProvider must exist
   * before repositoryProvider, and serviceProvider before membersInjector.
   */
  private void initialize(final Builder builder) {
    this.apiProvider = ApiProvider.create(builder.module);
    this.repositoryProvider = RepositoryProvider.create(builder.module, apiProvider);
    this.applicationProvider = ApplicationProvider.create(builder.module);
    this.userSessionProvider = UserSessionProvider.create(builder.module);
    this.storageProvider = StorageProvider.create(builder.module);
    this.helperProvider = ResolverFactory.create(storageProvider);
    this.serviceProvider = AppServiceFactory.create(repositoryProvider, applicationProvider, userSessionProvider, helperProvider);
    this.membersInjector = AppMembersInjector.create(serviceProvider);
  }

  @Override
  public void onResult(ServerLoggerHolder app) {
    membersInjector.injectMembers(app);
  }

  public static final class Builder {
    private LoggerModule module;

    private Builder() {
    }

    public LogCallback build() {
      // A builder that never had module() called fails here at build time rather than later during
      // injection.
      if (module == null) {
        throw new IllegalStateException(LoggerModule.class.getCanonicalName() + " must be set");
      }
      return new AppComponent(this);
    }

    public Builder module(LoggerModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
