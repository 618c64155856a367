/*
 * Dagger component that wires MainActivity. The builder takes an AppDependencies and a
 * SobatMarker, build() checks that both are set, and initialize() builds the provider graph once.
 * onMainActivity then fills the activity's fields through the injector. UserSession, Context and
 * ResponseSource are each cached after their first get(), while each LocationTracker request
 * builds a new tracker from those cached values.
 */
package com.evlatia.sobatapp.component;

import android.content.Context;

import com.evlatia.sobatapp.MainActivity;
import com.evlatia.sobatapp.MainActivity_MembersInjector;
import com.evlatia.sobatapp.context.SobatMarker;
import com.evlatia.sobatapp.locationtracker.LocationTracker;
import com.evlatia.sobatapp.locationtracker.LocationTrackerFactory;

import graphql.data.source.ResponseSource;
import app.user.session.UserSession;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements MainActivityCallback {
  private Provider<UserSession> userSessionProvider;

  private Provider<Context> contextProvider;

  private Provider<ResponseSource> repositoryProvider;

  private Provider<LocationTracker> locationTrackerProvider;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: the three cached providers must exist before LocationTrackerFactory and the
   * injector capture them, or those capture null.
   */
  private void initialize(final Builder builder) {
    // DoubleCheck.provider computes the value on the first get() and returns that same object on
    // every later call, using a lock.
    this.userSessionProvider = DoubleCheck.provider(UserSessionProvider.create(builder.sobatModule));
    this.contextProvider = DoubleCheck.provider(ContextProvider.create(builder.sobatModule));
    this.repositoryProvider = DoubleCheck.provider(RepositoryProvider.create(builder.sobatModule));
    // This provider is not wrapped in DoubleCheck, so each get() creates a new LocationTracker.
    this.locationTrackerProvider = LocationTrackerFactory.create(contextProvider, userSessionProvider, repositoryProvider);
    // The same userSessionProvider is shared, so the activity and its LocationTracker receive the
    // same UserSession.
    this.mainActivityMembersInjector = MainActivity_MembersInjector.create(userSessionProvider, locationTrackerProvider);
  }

  @Override
  public void onMainActivity(MainActivity mainActivity) {
    // The activity must be non-null; MainActivity_MembersInjector throws NullPointerException
    // otherwise.
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  public static final class Builder {
    private AppDependencies sobatModule;

    private SobatMarker sobatComponent;

    private Builder() {
    }

    public MainActivityCallback build() {
      // Both inputs are required; a missing one fails here with an IllegalStateException naming
      // its type.
      if (sobatModule == null) {
        throw new IllegalStateException(AppDependencies.class.getCanonicalName() + " must be set");
      }
      if (sobatComponent == null) {
        throw new IllegalStateException(SobatMarker.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder setSobatModule(AppDependencies appDependencies) {
      // Null is rejected at once with NullPointerException, and the builder is returned for
      // chaining.
      Preconditions.checkNotNull(appDependencies);
      this.sobatModule = appDependencies;
      return this;
    }

    public Builder setSobatComponent(SobatMarker sobatComponent) {
      Preconditions.checkNotNull(sobatComponent);
      this.sobatComponent = sobatComponent;
      return this;
    }
  }
}
