/*
 * Supplies TrackRepositoryImpl to Dagger. get reads an Api from the stored provider on every call
 * and constructs a fresh repository from it. create wraps a provider, and newInstance is the
 * static constructor path for an Api already obtained.
 */
package by.telvolin.business.tracker.repository.history;

import by.telvolin.business.tracker.network.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrackRepositoryImpl_Factory implements Factory<TrackRepositoryImpl> {
  private final Provider<Api> apiProvider;

  public TrackRepositoryImpl_Factory(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public TrackRepositoryImpl get() {
    return newInstance(apiProvider.get());
  }

  public static TrackRepositoryImpl_Factory create(Provider<Api> apiProvider) {
    return new TrackRepositoryImpl_Factory(apiProvider);
  }

  public static TrackRepositoryImpl newInstance(Api api) {
    return new TrackRepositoryImpl(api);
  }
}
