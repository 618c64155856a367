/*
 * Dagger factory that builds a LocationTracker from a Context, a UserSession and a ResponseSource.
 * Each of the three is pulled from its provider at the moment get() is called.
 */
package com.evlatia.sobatapp.locationtracker;

import android.content.Context;

import graphql.data.source.ResponseSource;
import app.user.session.UserSession;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationTrackerFactory implements Factory<LocationTracker> {
  private final Provider<Context> contextProvider;

  private final Provider<UserSession> userSessionProvider;

  private final Provider<ResponseSource> repositoryProvider;

  public LocationTrackerFactory(Provider<Context> contextProvider, Provider<UserSession> userSessionProvider, Provider<ResponseSource> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.userSessionProvider = userSessionProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LocationTracker get() {
    // A new tracker is created on every call. Its dependencies are shared only as far as the
    // providers cache them, as the DoubleCheck providers in DaggerAppComponent do.
    return new LocationTracker(contextProvider.get(), userSessionProvider.get(), repositoryProvider.get());
  }

  public static Factory<LocationTracker> create(Provider<Context> contextProvider, Provider<UserSession> userSessionProvider, Provider<ResponseSource> repositoryProvider) {
    return new LocationTrackerFactory(contextProvider, userSessionProvider, repositoryProvider);
  }
}
