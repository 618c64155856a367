package com.evlatia.sobatapp;

import com.evlatia.sobatapp.locationtracker.LocationTracker;

import app.user.session.UserSession;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets MainActivity's `userSession` and `locationTracker` fields from the two providers.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<UserSession> apiServiceProvider;

  private final Provider<LocationTracker> presenterProvider;

  public MainActivity_MembersInjector(Provider<UserSession> apiServiceProvider, Provider<LocationTracker> presenterProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<UserSession> apiServiceProvider, Provider<LocationTracker> presenterProvider) {
    return new MainActivity_MembersInjector(apiServiceProvider, presenterProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A null activity fails before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() again. Whether the instance is shared depends on the provider;
    // DaggerAppComponent gives a fresh LocationTracker each time.
    instance.userSession = apiServiceProvider.get();
    instance.locationTracker = presenterProvider.get();
  }
}
