/*
 * Builds ProfileViewModel for Dagger from two repositories, one for user data and one for
 * credentials. Both providers are stored at construction. Each is asked once per get(), the user
 * repository first, and newInstance then passes both on in the constructor's order.
 */
package by.telvolin.business.tracker.ui.profile;

import by.telvolin.business.tracker.repository.auth.CredentialsRepository;
import by.telvolin.business.tracker.repository.user.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a ProfileViewModel from a user repository and a credentials repository, fetching both
 * per get() call.
 */
public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  /**
   * Despite its plain name, this provider carries the UserRepository, the first constructor
   * argument.
   */
  private final Provider<UserRepository> repositoryProvider;

  private final Provider<CredentialsRepository> credentialsRepositoryProvider;

  public ProfileViewModel_Factory(Provider<UserRepository> repositoryProvider,
      Provider<CredentialsRepository> credentialsRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.credentialsRepositoryProvider = credentialsRepositoryProvider;
  }

  @Override
  public ProfileViewModel get() {
    return newInstance(repositoryProvider.get(), credentialsRepositoryProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<UserRepository> repositoryProvider,
      Provider<CredentialsRepository> credentialsRepositoryProvider) {
    return new ProfileViewModel_Factory(repositoryProvider, credentialsRepositoryProvider);
  }

  /**
   * The argument order, user repository then credentials repository, must match ProfileViewModel's
   * constructor, which this method calls directly.
   */
  public static ProfileViewModel newInstance(UserRepository repository,
      CredentialsRepository credentialsRepository) {
    return new ProfileViewModel(repository, credentialsRepository);
  }
}
