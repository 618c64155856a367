/*
 * Dagger component built from an AppContextHolder and exposed as SobatMarker; it can only be
 * created through build(), which requires the holder to be set.
 */
package com.evlatia.sobatapp.context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

public final class DaggerSobatModuleComponent implements SobatMarker {
  private DaggerSobatModuleComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    DoubleCheck.provider(SobatContextFactory.create(builder.sobatModule));
  }

  public static final class Builder {
    private AppContextHolder sobatModule;

    private Builder() {
    }

    public SobatMarker build() {
      // Throws IllegalStateException naming AppContextHolder when setSobatModule was never called;
      // setSobatModule itself rejects null.
      if (sobatModule == null) {
        throw new IllegalStateException(AppContextHolder.class.getCanonicalName() + " must be set");
      }
      return new DaggerSobatModuleComponent(this);
    }

    public Builder setSobatModule(AppContextHolder appContextHolder) {
      Preconditions.checkNotNull(appContextHolder);
      this.sobatModule = appContextHolder;
      return this;
    }
  }
}
