/*
 * Creates LoginViewModel instances from an AuthRepository provider and a CredentialsRepository
 * provider. The constructor, or create, keeps both. Each get call takes one value from each
 * provider and forwards them to newInstance, which invokes the constructor with the auth
 * repository first and the credentials repository second.
 */
package by.telvolin.business.tracker.ui.login;

import by.telvolin.business.tracker.repository.auth.AuthRepository;
import by.telvolin.business.tracker.repository.auth.CredentialsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<CredentialsRepository> credentialsRepositoryProvider;

  public LoginViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<CredentialsRepository> credentialsRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.credentialsRepositoryProvider = credentialsRepositoryProvider;
  }

  @Override
  public LoginViewModel get() {
    // A new view model is built on every call, and whether the repositories are shared between
    // those view models depends on how their providers are scoped.
    return newInstance(authRepositoryProvider.get(), credentialsRepositoryProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<CredentialsRepository> credentialsRepositoryProvider) {
    return new LoginViewModel_Factory(authRepositoryProvider, credentialsRepositoryProvider);
  }

  /**
   * Usable on its own when both repositories are already available, with no providers involved.
   */
  public static LoginViewModel newInstance(AuthRepository authRepository,
      CredentialsRepository credentialsRepository) {
    return new LoginViewModel(authRepository, credentialsRepository);
  }
}
