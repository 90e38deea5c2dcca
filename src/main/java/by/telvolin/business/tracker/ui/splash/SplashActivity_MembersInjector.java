/*
 * Fills two fields on SplashActivity. injectMembers takes one value from each provider, the view
 * model factory and then the credentials repository, and hands them to their static setters. Each
 * setter writes its field directly, so both fields must stay non-private. Either setter can be
 * called alone when a value is already at hand. Both fields are set by the time injectMembers
 * returns.
 */
package by.telvolin.business.tracker.ui.splash;

import androidx.lifecycle.ViewModelProvider;

import by.telvolin.business.tracker.repository.auth.CredentialsRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the factory and credentials repository on an already constructed SplashActivity; the
 * activity is created by the platform, so they cannot come through a constructor.
 */
public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  private final Provider<CredentialsRepository> credentialsRepositoryProvider;

  public SplashActivity_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider,
      Provider<CredentialsRepository> credentialsRepositoryProvider) {
    this.factoryProvider = factoryProvider;
    this.credentialsRepositoryProvider = credentialsRepositoryProvider;
  }

  public static MembersInjector<SplashActivity> create(
      Provider<ViewModelProvider.Factory> factoryProvider,
      Provider<CredentialsRepository> credentialsRepositoryProvider) {
    return new SplashActivity_MembersInjector(factoryProvider, credentialsRepositoryProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    injectFactory(instance, factoryProvider.get());
    // Runs after the factory is set, but neither setter reads the other's field, so their order
    // does not affect the result.
    injectCredentialsRepository(instance, credentialsRepositoryProvider.get());
  }

  public static void injectFactory(SplashActivity instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }

  public static void injectCredentialsRepository(SplashActivity instance,
      CredentialsRepository credentialsRepository) {
    instance.credentialsRepository = credentialsRepository;
  }
}
