/*
 * Builds TrackerViewModel from a TrackRepository, the same repository type
 * HistoryViewModel_Factory uses. The provider is consulted on every get(), and newInstance holds
 * the only call to the constructor.
 */
package by.telvolin.business.tracker.ui.tracker;

import by.telvolin.business.tracker.repository.history.TrackRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a TrackerViewModel from a TrackRepository each time get() is called; there is no caching.
 */
public final class TrackerViewModel_Factory implements Factory<TrackerViewModel> {
  private final Provider<TrackRepository> repositoryProvider;

  public TrackerViewModel_Factory(Provider<TrackRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TrackerViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static TrackerViewModel_Factory create(Provider<TrackRepository> repositoryProvider) {
    return new TrackerViewModel_Factory(repositoryProvider);
  }

  /**
   * Usable directly by code that already holds a TrackRepository.
   */
  public static TrackerViewModel newInstance(TrackRepository repository) {
    return new TrackerViewModel(repository);
  }
}
