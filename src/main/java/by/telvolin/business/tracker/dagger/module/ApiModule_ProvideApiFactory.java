/*
 * Supplies Api instances by taking a CredentialsRepository from its provider and passing it to
 * ApiModule.provideApi. get() resolves that dependency only when it is called, then delegates to
 * the static provideApi. provideApi throws if the module returns null, so the module method must
 * never return null.
 */
package by.telvolin.business.tracker.dagger.module;

import by.telvolin.business.tracker.network.Api;
import by.telvolin.business.tracker.repository.auth.CredentialsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiModule_ProvideApiFactory implements Factory<Api> {
  private final ApiModule module;

  private final Provider<CredentialsRepository> credentialsRepositoryProvider;

  public ApiModule_ProvideApiFactory(
      ApiModule module, Provider<CredentialsRepository> credentialsRepositoryProvider) {
    this.module = module;
    this.credentialsRepositoryProvider = credentialsRepositoryProvider;
  }

  @Override
  public Api get() {
    // The credentials provider is asked on every call and the module method runs again each time,
    // so this object holds no Api between calls.
    return provideApi(module, credentialsRepositoryProvider.get());
  }

  public static ApiModule_ProvideApiFactory create(
      ApiModule module, Provider<CredentialsRepository> credentialsRepositoryProvider) {
    return new ApiModule_ProvideApiFactory(module, credentialsRepositoryProvider);
  }

  public static Api provideApi(ApiModule instance, CredentialsRepository credentialsRepository) {
    return Preconditions.checkNotNull(
        instance.provideApi(credentialsRepository),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
