/*
 * Assigns a MapFragment's ViewModelProvider.Factory field. create wraps one provider in an
 * injector. injectMembers obtains a factory from it on each call and passes it to the static
 * injectFactory, which stores it directly in the fragment.
 */
package by.telvolin.business.tracker.ui.map;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MapFragment_MembersInjector implements MembersInjector<MapFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public MapFragment_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<MapFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new MapFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(MapFragment instance) {
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(MapFragment instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
