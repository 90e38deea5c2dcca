/*
 * Sets OfferActivity's factory field. Each injectMembers call takes a factory from the provider
 * and passes it to injectFactory, a static setter that other code may also call with its own
 * factory.
 */
package by.telvolin.business.tracker.ui.offer;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns the view model factory to a OfferActivity after the system has instantiated it.
 */
public final class OfferActivity_MembersInjector implements MembersInjector<OfferActivity> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public OfferActivity_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<OfferActivity> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new OfferActivity_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(OfferActivity instance) {
    injectFactory(instance, factoryProvider.get());
  }

  /**
   * Assigns the field directly, so OfferActivity has to keep factory non-private.
   */
  public static void injectFactory(OfferActivity instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
