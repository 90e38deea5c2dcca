/*
 * Supplies OfferRepository instances from an Api. The constructor and create only store the module
 * and the provider. get() resolves the Api and delegates to the static provideOfferRepository,
 * which calls RepoModule.provideOfferRepository and rejects a null result.
 */
package by.telvolin.business.tracker.dagger.module;

import by.telvolin.business.tracker.network.Api;
import by.telvolin.business.tracker.repository.offer.OfferRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepoModule_ProvideOfferRepositoryFactory
    implements Factory<OfferRepository> {
  private final RepoModule module;

  private final Provider<Api> apiProvider;

  public RepoModule_ProvideOfferRepositoryFactory(
      RepoModule module, Provider<Api> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  @Override
  public OfferRepository get() {
    // Nothing is cached here: each call resolves the Api again and calls the module method once.
    return provideOfferRepository(module, apiProvider.get());
  }

  public static RepoModule_ProvideOfferRepositoryFactory create(
      RepoModule module, Provider<Api> apiProvider) {
    return new RepoModule_ProvideOfferRepositoryFactory(module, apiProvider);
  }

  public static OfferRepository provideOfferRepository(RepoModule instance, Api api) {
    return Preconditions.checkNotNull(
        instance.provideOfferRepository(api),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
