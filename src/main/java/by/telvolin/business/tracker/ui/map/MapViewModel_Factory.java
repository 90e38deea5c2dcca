/*
 * Gives Dagger MapViewModel instances. The map view model depends on ChatRepository, which the
 * held provider is asked for on every get() before newInstance calls the constructor.
 */
package by.telvolin.business.tracker.ui.map;

import by.telvolin.business.tracker.repository.chat.ChatRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a MapViewModel from a ChatRepository each time get() is called; there is no caching.
 */
public final class MapViewModel_Factory implements Factory<MapViewModel> {
  private final Provider<ChatRepository> repositoryProvider;

  public MapViewModel_Factory(Provider<ChatRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MapViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static MapViewModel_Factory create(Provider<ChatRepository> repositoryProvider) {
    return new MapViewModel_Factory(repositoryProvider);
  }

  /**
   * Builds the view model straight from a repository, bypassing the provider.
   */
  public static MapViewModel newInstance(ChatRepository repository) {
    return new MapViewModel(repository);
  }
}
