/*
 * Sets MainActivity's userSession and locationTracker fields from two providers supplied at
 * construction; injectMembers fills both fields on every call.
 */
package com.evlatia.sobatapp;

import com.evlatia.sobatapp.locationtracker.LocationTracker;

import app.user.session.UserSession;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<UserSession> userSessionProvider;

  private final Provider<LocationTracker> locationTrackerProvider;

  public MainActivity_MembersInjector(Provider<UserSession> userSessionProvider, Provider<LocationTracker> locationTrackerProvider) {
    this.userSessionProvider = userSessionProvider;
    this.locationTrackerProvider = locationTrackerProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<UserSession> userSessionProvider, Provider<LocationTracker> locationTrackerProvider) {
    return new MainActivity_MembersInjector(userSessionProvider, locationTrackerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the providers again, so whether instances are shared depends on those
    // providers. The null check above runs first, so nothing is ever assigned to a null activity.
    instance.userSession = userSessionProvider.get();
    instance.locationTracker = locationTrackerProvider.get();
  }
}
