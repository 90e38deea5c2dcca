/*
 * Supplies a ChatsFragment with its ViewModelProvider.Factory. The injector holds one provider.
 * injectMembers pulls a value from it and hands that value to the static injectFactory, which
 * assigns the fragment's factory field, so the field stays unset until injection runs.
 */
package by.telvolin.business.tracker.ui.chats;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatsFragment_MembersInjector implements MembersInjector<ChatsFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public ChatsFragment_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<ChatsFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new ChatsFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(ChatsFragment instance) {
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(ChatsFragment instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
