/*
 * Fills MenuFragment's factory field. injectMembers asks the provider for a
 * ViewModelProvider.Factory each time and hands it to the static injectFactory, which can also be
 * called directly with a factory already in hand.
 */
package by.telvolin.business.tracker.ui.menu;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns the view model factory to a MenuFragment after the system has instantiated it.
 */
public final class MenuFragment_MembersInjector implements MembersInjector<MenuFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public MenuFragment_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<MenuFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new MenuFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(MenuFragment instance) {
    injectFactory(instance, factoryProvider.get());
  }

  /**
   * Writes the field directly, so MenuFragment must expose factory as a non-private field.
   */
  public static void injectFactory(MenuFragment instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
