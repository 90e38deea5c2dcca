/*
 * Sets MainActivity's credentials repository and ViewModel factory fields: injectMembers pulls one
 * value from each provider and passes it to the two static setters, which the component also calls
 * directly with its own cached values.
 */
package by.telvolin.business.tracker;

import androidx.lifecycle.ViewModelProvider;

import by.telvolin.business.tracker.repository.auth.CredentialsRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<CredentialsRepository> credentialsRepositoryProvider;

  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public MainActivity_MembersInjector(
      Provider<CredentialsRepository> credentialsRepositoryProvider,
      Provider<ViewModelProvider.Factory> factoryProvider) {
    this.credentialsRepositoryProvider = credentialsRepositoryProvider;
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<CredentialsRepository> credentialsRepositoryProvider,
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new MainActivity_MembersInjector(credentialsRepositoryProvider, factoryProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each call runs get() again, so the values are whatever the providers return at that moment;
    // with caching providers that is the same object every time.
    injectCredentialsRepository(instance, credentialsRepositoryProvider.get());
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectCredentialsRepository(MainActivity instance,
      CredentialsRepository credentialsRepository) {
    // Writes the field directly, so MainActivity must keep it non-private.
    instance.credentialsRepository = credentialsRepository;
  }

  public static void injectFactory(MainActivity instance,
      ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
