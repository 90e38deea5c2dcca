/*
 * Supplies SettingsRepository instances from an Api. get() takes a value from the Api provider and
 * forwards it, with the stored module, to the static provideSettingsRepository, which calls
 * RepoModule.provideSettingsRepository.
 */
package by.telvolin.business.tracker.dagger.module;

import by.telvolin.business.tracker.network.Api;
import by.telvolin.business.tracker.repository.settings.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepoModule_ProvideSettingsRepositoryFactory
    implements Factory<SettingsRepository> {
  private final RepoModule module;

  private final Provider<Api> apiProvider;

  public RepoModule_ProvideSettingsRepositoryFactory(
      RepoModule module, Provider<Api> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  @Override
  public SettingsRepository get() {
    return provideSettingsRepository(module, apiProvider.get());
  }

  public static RepoModule_ProvideSettingsRepositoryFactory create(
      RepoModule module, Provider<Api> apiProvider) {
    return new RepoModule_ProvideSettingsRepositoryFactory(module, apiProvider);
  }

  public static SettingsRepository provideSettingsRepository(RepoModule instance, Api api) {
    // Throws NullPointerException with this message when the module returns null, so this path
    // never hands null to code that needs a SettingsRepository.
    return Preconditions.checkNotNull(
        instance.provideSettingsRepository(api),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
