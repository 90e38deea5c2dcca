/*
 * Supplies AuthRepository instances by pulling an Api from its provider and passing it to
 * RepoModule.provideAuthRepository. The constructor only stores the module and the provider; no
 * dependency is resolved until get() is called.
 */
package by.telvolin.business.tracker.dagger.module;

import by.telvolin.business.tracker.network.Api;
import by.telvolin.business.tracker.repository.auth.AuthRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepoModule_ProvideAuthRepositoryFactory implements Factory<AuthRepository> {
  private final RepoModule module;

  private final Provider<Api> apiProvider;

  public RepoModule_ProvideAuthRepositoryFactory(
      RepoModule module, Provider<Api> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  @Override
  public AuthRepository get() {
    // Each call reads the Api provider again and calls the module anew, so no AuthRepository is
    // kept in this object.
    return provideAuthRepository(module, apiProvider.get());
  }

  public static RepoModule_ProvideAuthRepositoryFactory create(
      RepoModule module, Provider<Api> apiProvider) {
    return new RepoModule_ProvideAuthRepositoryFactory(module, apiProvider);
  }

  public static AuthRepository provideAuthRepository(RepoModule instance, Api api) {
    // If the module returns null, checkNotNull throws NullPointerException with this message, so
    // null never reaches the code asking for an AuthRepository.
    return Preconditions.checkNotNull(
        instance.provideAuthRepository(api), "Cannot return null from a non-@Nullable @Provides method");
  }
}
