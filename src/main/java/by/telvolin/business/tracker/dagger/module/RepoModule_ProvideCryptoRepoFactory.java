/*
 * Supplies CryptoRepo instances from a KeyPairRepo. get() asks the KeyPairRepo provider for a
 * value and hands it, with the module, to the static provideCryptoRepo. That method calls
 * RepoModule.provideCryptoRepo and throws if it returns null.
 */
package by.telvolin.business.tracker.dagger.module;

import by.telvolin.business.tracker.security.CryptoRepo;
import by.telvolin.business.tracker.security.KeyPairRepo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepoModule_ProvideCryptoRepoFactory implements Factory<CryptoRepo> {
  private final RepoModule module;

  private final Provider<KeyPairRepo> keyPairRepoProvider;

  public RepoModule_ProvideCryptoRepoFactory(
      RepoModule module, Provider<KeyPairRepo> keyPairRepoProvider) {
    this.module = module;
    this.keyPairRepoProvider = keyPairRepoProvider;
  }

  @Override
  public CryptoRepo get() {
    // The module method runs on every get(). Whether the same CryptoRepo comes back each time
    // depends on RepoModule.provideCryptoRepo, not on this class.
    return provideCryptoRepo(module, keyPairRepoProvider.get());
  }

  public static RepoModule_ProvideCryptoRepoFactory create(
      RepoModule module, Provider<KeyPairRepo> keyPairRepoProvider) {
    return new RepoModule_ProvideCryptoRepoFactory(module, keyPairRepoProvider);
  }

  public static CryptoRepo provideCryptoRepo(RepoModule instance, KeyPairRepo keyPairRepo) {
    return Preconditions.checkNotNull(
        instance.provideCryptoRepo(keyPairRepo),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
