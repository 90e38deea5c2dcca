/*
 * Fills the viewModelFactory field of an existing TrackerService for Dagger. injectMembers gets a
 * ViewModelProvider.Factory from the stored provider and delegates to the static
 * injectViewModelFactory, which writes the field directly. The service has no injected value
 * before injectMembers runs.
 */
package by.telvolin.business.tracker.tracker;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TrackerService_MembersInjector implements MembersInjector<TrackerService> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public TrackerService_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<TrackerService> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new TrackerService_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(TrackerService instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(TrackerService instance,
      ViewModelProvider.Factory viewModelFactory) {
    // A direct write with no setter involved, which works only because this class is in the same
    // package as TrackerService.
    instance.viewModelFactory = viewModelFactory;
  }
}
