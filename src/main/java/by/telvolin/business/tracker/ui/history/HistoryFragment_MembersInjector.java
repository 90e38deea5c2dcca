/*
 * Gives a HistoryFragment its ViewModelProvider.Factory through a single stored provider.
 * injectMembers fetches one factory per call and passes it to the static injectFactory, which
 * writes it into the fragment's factory field, so the field can be set without this instance.
 */
package by.telvolin.business.tracker.ui.history;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoryFragment_MembersInjector implements MembersInjector<HistoryFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public HistoryFragment_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<HistoryFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new HistoryFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(HistoryFragment instance) {
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(HistoryFragment instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
