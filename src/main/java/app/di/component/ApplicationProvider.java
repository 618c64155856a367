/*
 * Supplies the Application from LoggerModule.provideApplication on every get(), without caching.
 */
package app.di.component;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationProvider implements Factory<Application> {
  private final LoggerModule module;

  public ApplicationProvider(LoggerModule module) {
    this.module = module;
  }

  public static Factory<Application> create(LoggerModule module) {
    return new ApplicationProvider(module);
  }

  @Override
  public Application get() {
    // A null from the module is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
