/*
 * Dagger members injector that sets the viewModelFactory field of an already constructed
 * LocationRequestService. injectMembers fetches a ViewModelProvider.Factory from the provider and
 * passes it to the static injectViewModelFactory, which assigns the field directly. Until
 * injection runs, the field keeps whatever value the service gave it.
 */
package by.telvolin.business.tracker.tracker;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationRequestService_MembersInjector implements MembersInjector<LocationRequestService> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public LocationRequestService_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<LocationRequestService> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new LocationRequestService_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(LocationRequestService instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(LocationRequestService instance,
      ViewModelProvider.Factory viewModelFactory) {
    // Plain field assignment, so the field cannot be private; this class shares the service's
    // package for that access.
    instance.viewModelFactory = viewModelFactory;
  }
}
