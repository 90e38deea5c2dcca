/*
 * Supplies UserRepository instances that need both an Api and a CredentialsRepository. get() draws
 * one value from each provider and passes them, with the module, to the static provideUserRepo.
 * That method calls RepoModule.provideUserRepo and throws NullPointerException if the result is
 * null. The constructor only stores its three arguments.
 */
package by.telvolin.business.tracker.dagger.module;

import by.telvolin.business.tracker.network.Api;
import by.telvolin.business.tracker.repository.auth.CredentialsRepository;
import by.telvolin.business.tracker.repository.user.UserRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepoModule_ProvideUserRepoFactory implements Factory<UserRepository> {
  private final RepoModule module;

  private final Provider<Api> apiProvider;

  private final Provider<CredentialsRepository> credentialsRepositoryProvider;

  public RepoModule_ProvideUserRepoFactory(
      RepoModule module,
      Provider<Api> apiProvider,
      Provider<CredentialsRepository> credentialsRepositoryProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.credentialsRepositoryProvider = credentialsRepositoryProvider;
  }

  @Override
  public UserRepository get() {
    // Arguments are evaluated left to right, so the Api is resolved before the
    // CredentialsRepository. Each get() resolves both again and calls the module afresh.
    return provideUserRepo(module, apiProvider.get(), credentialsRepositoryProvider.get());
  }

  public static RepoModule_ProvideUserRepoFactory create(
      RepoModule module,
      Provider<Api> apiProvider,
      Provider<CredentialsRepository> credentialsRepositoryProvider) {
    return new RepoModule_ProvideUserRepoFactory(
        module, apiProvider, credentialsRepositoryProvider);
  }

  public static UserRepository provideUserRepo(
      RepoModule instance, Api api, CredentialsRepository credentialsRepository) {
    return Preconditions.checkNotNull(
        instance.provideUserRepo(api, credentialsRepository),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
