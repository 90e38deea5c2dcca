/*
 * Injects the ViewModelProvider.Factory field of a NewPasswordFragment. create builds an injector
 * around one provider. injectMembers takes a factory from that provider and delegates to the
 * static injectFactory, which assigns the field, so a factory can also be set without a provider.
 */
package by.telvolin.business.tracker.ui.login.newPassword;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewPasswordFragment_MembersInjector implements MembersInjector<NewPasswordFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public NewPasswordFragment_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<NewPasswordFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new NewPasswordFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(NewPasswordFragment instance) {
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(NewPasswordFragment instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
