/*
 * Builds OfferViewModel for Dagger from an OfferRepository. The provider is asked on every get(),
 * and newInstance is the single call site of the constructor, open to callers that already hold a
 * repository.
 */
package by.telvolin.business.tracker.ui.offer;

import by.telvolin.business.tracker.repository.offer.OfferRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a OfferViewModel from a OfferRepository each time get() is called; there is no caching.
 */
public final class OfferViewModel_Factory implements Factory<OfferViewModel> {
  private final Provider<OfferRepository> repositoryProvider;

  public OfferViewModel_Factory(Provider<OfferRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public OfferViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  /**
   * create and the public constructor are interchangeable, since both only store the provider.
   */
  public static OfferViewModel_Factory create(Provider<OfferRepository> repositoryProvider) {
    return new OfferViewModel_Factory(repositoryProvider);
  }

  public static OfferViewModel newInstance(OfferRepository repository) {
    return new OfferViewModel(repository);
  }
}
