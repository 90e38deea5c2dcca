/*
 * Sets the ViewModelProvider.Factory field of a HistoryMapFragment. create wraps the given
 * provider in a new injector. injectMembers asks that provider for a factory and routes it through
 * the static injectFactory, which performs the plain field assignment on the fragment.
 */
package by.telvolin.business.tracker.ui.history;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoryMapFragment_MembersInjector implements MembersInjector<HistoryMapFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public HistoryMapFragment_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<HistoryMapFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new HistoryMapFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(HistoryMapFragment instance) {
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(HistoryMapFragment instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
