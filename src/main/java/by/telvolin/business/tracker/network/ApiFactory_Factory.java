/*
 * Builds ApiFactory objects for Dagger. Each get call asks the held provider for a
 * CredentialsRepository at that moment and passes it to newInstance, so every call yields a new
 * ApiFactory rather than a shared one.
 */
package by.telvolin.business.tracker.network;

import by.telvolin.business.tracker.repository.auth.CredentialsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiFactory_Factory implements Factory<ApiFactory> {
  private final Provider<CredentialsRepository> credentialsRepositoryProvider;

  public ApiFactory_Factory(Provider<CredentialsRepository> credentialsRepositoryProvider) {
    this.credentialsRepositoryProvider = credentialsRepositoryProvider;
  }

  @Override
  public ApiFactory get() {
    return newInstance(credentialsRepositoryProvider.get());
  }

  public static ApiFactory_Factory create(
      Provider<CredentialsRepository> credentialsRepositoryProvider) {
    return new ApiFactory_Factory(credentialsRepositoryProvider);
  }

  /**
   * Static path that skips the provider, for callers that already hold a CredentialsRepository and
   * want the same construction that get performs.
   */
  public static ApiFactory newInstance(CredentialsRepository credentialsRepository) {
    return new ApiFactory(credentialsRepository);
  }
}
