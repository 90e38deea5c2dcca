/*
 * Fills an OTPFragment's ViewModelProvider.Factory field. The injector keeps a single provider.
 * Each injectMembers call gets a factory from it and hands it to the static injectFactory, which
 * performs the assignment on the given fragment.
 */
package by.telvolin.business.tracker.ui.login.otp;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OTPFragment_MembersInjector implements MembersInjector<OTPFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public OTPFragment_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<OTPFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new OTPFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(OTPFragment instance) {
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(OTPFragment instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
