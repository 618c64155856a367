/*
 * Sets the serverLoggerManager field of a ServerLoggerHolder from a provider, so a holder built
 * outside the graph gets its manager after construction.
 */
package app.di;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AppMembersInjector implements MembersInjector<ServerLoggerHolder> {
  private final Provider<ServerLoggerManager> provider;

  public AppMembersInjector(Provider<ServerLoggerManager> provider) {
    this.provider = provider;
  }

  public static MembersInjector<ServerLoggerHolder> create(Provider<ServerLoggerManager> provider) {
    return new AppMembersInjector(provider);
  }

  @Override
  public void injectMembers(ServerLoggerHolder instance) {
    // The check comes before get(), so a null holder never causes a manager to be created.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.serverLoggerManager = provider.get();
  }
}
