/*
 * Sets ProfileFragment's factory field. injectMembers takes the provider's current
 * ViewModelProvider.Factory and passes it to injectFactory, which callers can also use directly
 * with a factory they already have.
 */
package by.telvolin.business.tracker.ui.profile;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns the view model factory to a ProfileFragment after the system has instantiated it.
 */
public final class ProfileFragment_MembersInjector implements MembersInjector<ProfileFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public ProfileFragment_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<ProfileFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new ProfileFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(ProfileFragment instance) {
    injectFactory(instance, factoryProvider.get());
  }

  /**
   * Writes the field directly, so ProfileFragment must keep factory as a non-private field.
   */
  public static void injectFactory(ProfileFragment instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
