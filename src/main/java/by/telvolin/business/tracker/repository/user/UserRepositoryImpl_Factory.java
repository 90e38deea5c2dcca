/*
 * Dagger factory for UserRepositoryImpl, which depends on both an Api and a CredentialsRepository.
 * The factory stores one provider for each, and every get call queries both and builds a new
 * repository through newInstance. create and the constructor take the providers in the same order
 * as the repository's constructor.
 */
package by.telvolin.business.tracker.repository.user;

import by.telvolin.business.tracker.network.Api;
import by.telvolin.business.tracker.repository.auth.CredentialsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserRepositoryImpl_Factory implements Factory<UserRepositoryImpl> {
  private final Provider<Api> apiProvider;

  private final Provider<CredentialsRepository> credentialsRepositoryProvider;

  public UserRepositoryImpl_Factory(Provider<Api> apiProvider,
      Provider<CredentialsRepository> credentialsRepositoryProvider) {
    this.apiProvider = apiProvider;
    this.credentialsRepositoryProvider = credentialsRepositoryProvider;
  }

  @Override
  public UserRepositoryImpl get() {
    // Api is fetched before CredentialsRepository, matching the parameter order of newInstance and
    // of the repository constructor. Swapping the arguments would not compile, since the types
    // differ.
    return newInstance(apiProvider.get(), credentialsRepositoryProvider.get());
  }

  public static UserRepositoryImpl_Factory create(Provider<Api> apiProvider,
      Provider<CredentialsRepository> credentialsRepositoryProvider) {
    return new UserRepositoryImpl_Factory(apiProvider, credentialsRepositoryProvider);
  }

  public static UserRepositoryImpl newInstance(Api api,
      CredentialsRepository credentialsRepository) {
    return new UserRepositoryImpl(api, credentialsRepository);
  }
}
