/*
 * Dagger factory for OfferRepositoryImpl. Every get call pulls an Api from the provider given at
 * construction and passes it to newInstance, which creates a new repository. create is the static
 * way to wrap a provider.
 */
package by.telvolin.business.tracker.repository.offer;

import by.telvolin.business.tracker.network.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OfferRepositoryImpl_Factory implements Factory<OfferRepositoryImpl> {
  private final Provider<Api> apiProvider;

  public OfferRepositoryImpl_Factory(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public OfferRepositoryImpl get() {
    return newInstance(apiProvider.get());
  }

  public static OfferRepositoryImpl_Factory create(Provider<Api> apiProvider) {
    return new OfferRepositoryImpl_Factory(apiProvider);
  }

  public static OfferRepositoryImpl newInstance(Api api) {
    return new OfferRepositoryImpl(api);
  }
}
