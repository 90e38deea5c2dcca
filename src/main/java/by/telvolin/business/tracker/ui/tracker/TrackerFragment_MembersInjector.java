/*
 * Sets TrackerFragment's factory field. injectMembers takes a factory from the provider on each
 * call and passes it to injectFactory, which can also be called directly with a factory already
 * obtained.
 */
package by.telvolin.business.tracker.ui.tracker;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns the view model factory to a TrackerFragment after the system has instantiated it.
 */
public final class TrackerFragment_MembersInjector implements MembersInjector<TrackerFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public TrackerFragment_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<TrackerFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new TrackerFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(TrackerFragment instance) {
    injectFactory(instance, factoryProvider.get());
  }

  /**
   * Assigns the field directly, so TrackerFragment must keep factory non-private.
   */
  public static void injectFactory(TrackerFragment instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
