/*
 * Supplies SettingsViewModel to Dagger from a SettingsRepository. The stored provider is asked on
 * every get(), and the repository goes through newInstance, the only caller of the view model's
 * constructor.
 */
package by.telvolin.business.tracker.ui.settings;

import by.telvolin.business.tracker.repository.settings.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a SettingsViewModel from a SettingsRepository each time get() is called; there is no caching.
 */
public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<SettingsRepository> repositoryProvider;

  public SettingsViewModel_Factory(Provider<SettingsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SettingsViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<SettingsRepository> repositoryProvider) {
    return new SettingsViewModel_Factory(repositoryProvider);
  }

  /**
   * Lets code holding a SettingsRepository build the view model without a provider.
   */
  public static SettingsViewModel newInstance(SettingsRepository repository) {
    return new SettingsViewModel(repository);
  }
}
