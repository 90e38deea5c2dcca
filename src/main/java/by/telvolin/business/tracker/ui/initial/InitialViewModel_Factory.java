/*
 * Builds InitialViewModel instances from a UserRepository provider and a CredentialsRepository
 * provider. create stores both providers. Each get call draws one value from each provider and
 * passes them to newInstance, which calls the constructor with the user repository first and the
 * credentials repository second.
 */
package by.telvolin.business.tracker.ui.initial;

import by.telvolin.business.tracker.repository.auth.CredentialsRepository;
import by.telvolin.business.tracker.repository.user.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InitialViewModel_Factory implements Factory<InitialViewModel> {
  private final Provider<UserRepository> repositoryProvider;

  private final Provider<CredentialsRepository> credentialsRepositoryProvider;

  public InitialViewModel_Factory(Provider<UserRepository> repositoryProvider,
      Provider<CredentialsRepository> credentialsRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.credentialsRepositoryProvider = credentialsRepositoryProvider;
  }

  @Override
  public InitialViewModel get() {
    // The two providers have different types, so passing them to create in swapped positions fails
    // to compile instead of handing the wrong repository to the view model.
    return newInstance(repositoryProvider.get(), credentialsRepositoryProvider.get());
  }

  public static InitialViewModel_Factory create(Provider<UserRepository> repositoryProvider,
      Provider<CredentialsRepository> credentialsRepositoryProvider) {
    return new InitialViewModel_Factory(repositoryProvider, credentialsRepositoryProvider);
  }

  /**
   * Callers that already hold both repositories can build the view model here without any
   * providers.
   */
  public static InitialViewModel newInstance(UserRepository repository,
      CredentialsRepository credentialsRepository) {
    return new InitialViewModel(repository, credentialsRepository);
  }
}
