package com.evlatia.sobatapp.locationtracker;

import android.content.Context;

import graphql.data.source.ResponseSource;
import app.user.session.UserSession;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates a new LocationTracker on every get(); nothing is cached here.
 */
public final class PresenterFactory implements Factory<LocationTracker> {
  private final Provider<Context> contextProvider;

  private final Provider<UserSession> apiServiceProvider;

  private final Provider<ResponseSource> repositoryProvider;

  public PresenterFactory(Provider<Context> contextProvider, Provider<UserSession> apiServiceProvider, Provider<ResponseSource> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LocationTracker get() {
    // The arguments are passed in constructor order: Context, UserSession, ResponseSource. Each
    // provider is asked on every call, so sharing depends on the providers passed in.
    return new LocationTracker(contextProvider.get(), apiServiceProvider.get(), repositoryProvider.get());
  }

  public static Factory<LocationTracker> create(Provider<Context> contextProvider, Provider<UserSession> apiServiceProvider, Provider<ResponseSource> repositoryProvider) {
    return new PresenterFactory(contextProvider, apiServiceProvider, repositoryProvider);
  }
}
