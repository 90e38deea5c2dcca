/*
 * Supplies CredentialsRepository instances built from a CryptoRepo and the Application. get()
 * draws one value from each provider and passes both, with the module, to the static
 * provideCredentialsRepo. That method calls RepoModule.provideCredentialsRepo and throws
 * NullPointerException if the result is null. Nothing is resolved while the factory is being
 * constructed.
 */
package by.telvolin.business.tracker.dagger.module;

import android.app.Application;

import by.telvolin.business.tracker.repository.auth.CredentialsRepository;
import by.telvolin.business.tracker.security.CryptoRepo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepoModule_ProvideCredentialsRepoFactory
    implements Factory<CredentialsRepository> {
  private final RepoModule module;

  private final Provider<CryptoRepo> cryptoRepoProvider;

  private final Provider<Application> contextProvider;

  public RepoModule_ProvideCredentialsRepoFactory(
      RepoModule module,
      Provider<CryptoRepo> cryptoRepoProvider,
      Provider<Application> contextProvider) {
    this.module = module;
    this.cryptoRepoProvider = cryptoRepoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public CredentialsRepository get() {
    // Java evaluates arguments left to right, so the CryptoRepo provider is asked before the
    // Application provider. If the first provider throws, the second is never called.
    return provideCredentialsRepo(module, cryptoRepoProvider.get(), contextProvider.get());
  }

  public static RepoModule_ProvideCredentialsRepoFactory create(
      RepoModule module,
      Provider<CryptoRepo> cryptoRepoProvider,
      Provider<Application> contextProvider) {
    return new RepoModule_ProvideCredentialsRepoFactory(
        module, cryptoRepoProvider, contextProvider);
  }

  public static CredentialsRepository provideCredentialsRepo(
      RepoModule instance, CryptoRepo cryptoRepo, Application context) {
    return Preconditions.checkNotNull(
        instance.provideCredentialsRepo(cryptoRepo, context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
