/*
 * Provides a PhoneFragment with its ViewModelProvider.Factory. The stored provider is queried once
 * per injectMembers call, and the result goes to the static injectFactory, which sets the
 * fragment's factory field and can also be used without a provider.
 */
package by.telvolin.business.tracker.ui.login.phone;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhoneFragment_MembersInjector implements MembersInjector<PhoneFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public PhoneFragment_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<PhoneFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new PhoneFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(PhoneFragment instance) {
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(PhoneFragment instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
