/*
 * Hands Dagger a HistoryViewModel built from whatever TrackRepository the stored provider returns
 * at the moment get() runs. create and the constructor do the same wiring, and newInstance is the
 * only spot that calls the view model's constructor.
 */
package by.telvolin.business.tracker.ui.history;

import by.telvolin.business.tracker.repository.history.TrackRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a HistoryViewModel from a TrackRepository each time get() is called; there is no caching.
 */
public final class HistoryViewModel_Factory implements Factory<HistoryViewModel> {
  private final Provider<TrackRepository> repositoryProvider;

  public HistoryViewModel_Factory(Provider<TrackRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public HistoryViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static HistoryViewModel_Factory create(Provider<TrackRepository> repositoryProvider) {
    return new HistoryViewModel_Factory(repositoryProvider);
  }

  /**
   * Usable on its own when a TrackRepository is already at hand, skipping the provider.
   */
  public static HistoryViewModel newInstance(TrackRepository repository) {
    return new HistoryViewModel(repository);
  }
}
