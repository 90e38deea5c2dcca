/*
 * Fills a ChatFragment's view-model factory and credentials repository fields from two Dagger
 * providers. The constructor, or create, stores the providers. Each injectMembers call then asks
 * each provider for one value and passes it to the matching static setter, factory first and
 * repository second. The static setters can also be called with ready values, which writes the
 * fields without touching any provider.
 */
package by.telvolin.business.tracker.ui.chat;

import androidx.lifecycle.ViewModelProvider;

import by.telvolin.business.tracker.repository.auth.CredentialsRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatFragment_MembersInjector implements MembersInjector<ChatFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  private final Provider<CredentialsRepository> credentialsRepositoryProvider;

  public ChatFragment_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider,
      Provider<CredentialsRepository> credentialsRepositoryProvider) {
    this.factoryProvider = factoryProvider;
    this.credentialsRepositoryProvider = credentialsRepositoryProvider;
  }

  public static MembersInjector<ChatFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider,
      Provider<CredentialsRepository> credentialsRepositoryProvider) {
    return new ChatFragment_MembersInjector(factoryProvider, credentialsRepositoryProvider);
  }

  @Override
  public void injectMembers(ChatFragment instance) {
    injectFactory(instance, factoryProvider.get());
    injectCredentialsRepository(instance, credentialsRepositoryProvider.get());
  }

  public static void injectFactory(ChatFragment instance, ViewModelProvider.Factory factory) {
    // The field is assigned from another class, so ChatFragment must keep it visible within this
    // package.
    instance.factory = factory;
  }

  public static void injectCredentialsRepository(ChatFragment instance,
      CredentialsRepository credentialsRepository) {
    instance.credentialsRepository = credentialsRepository;
  }
}
