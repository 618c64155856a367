/*
 * Supplies MitraLogApi by calling LoggerModule.provideApi on each get(), with no caching.
 */
package app.di.component;

import logger.api.MitraLogApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiProvider implements Factory<MitraLogApi> {
  private final LoggerModule module;

  public ApiProvider(LoggerModule module) {
    this.module = module;
  }

  public static Factory<MitraLogApi> create(LoggerModule module) {
    return new ApiProvider(module);
  }

  @Override
  public MitraLogApi get() {
    // A null from provideApi becomes a NullPointerException with this message instead of a null
    // result.
    return Preconditions.checkNotNull(module.provideApi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
