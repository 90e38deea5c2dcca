/*
 * Puts a ViewModelProvider.Factory into a LoginFragment. The injector stores one provider.
 * injectMembers requests a factory from it on each call and passes it to the static injectFactory,
 * which writes the fragment's factory field directly.
 */
package by.telvolin.business.tracker.ui.login.login;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginFragment_MembersInjector implements MembersInjector<LoginFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public LoginFragment_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<LoginFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new LoginFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(LoginFragment instance) {
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(LoginFragment instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
