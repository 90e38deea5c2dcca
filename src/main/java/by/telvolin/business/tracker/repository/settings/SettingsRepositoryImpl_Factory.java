/*
 * Provides SettingsRepositoryImpl instances to Dagger. On each get, the held Api provider is
 * queried and its result goes to the static newInstance, which constructs a new repository. create
 * builds this factory around a given provider.
 */
package by.telvolin.business.tracker.repository.settings;

import by.telvolin.business.tracker.network.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsRepositoryImpl_Factory implements Factory<SettingsRepositoryImpl> {
  private final Provider<Api> apiProvider;

  public SettingsRepositoryImpl_Factory(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public SettingsRepositoryImpl get() {
    return newInstance(apiProvider.get());
  }

  public static SettingsRepositoryImpl_Factory create(Provider<Api> apiProvider) {
    return new SettingsRepositoryImpl_Factory(apiProvider);
  }

  public static SettingsRepositoryImpl newInstance(Api api) {
    return new SettingsRepositoryImpl(api);
  }
}
