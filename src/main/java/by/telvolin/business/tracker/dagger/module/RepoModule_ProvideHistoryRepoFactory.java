/*
 * Supplies TrackRepository instances, referred to here as the history repository, from an Api
 * taken from the stored provider on each get() call. The static provideHistoryRepo does the module
 * call and the null check. It can also be called without a factory instance.
 */
package by.telvolin.business.tracker.dagger.module;

import by.telvolin.business.tracker.network.Api;
import by.telvolin.business.tracker.repository.history.TrackRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepoModule_ProvideHistoryRepoFactory implements Factory<TrackRepository> {
  private final RepoModule module;

  private final Provider<Api> apiProvider;

  public RepoModule_ProvideHistoryRepoFactory(RepoModule module, Provider<Api> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  @Override
  public TrackRepository get() {
    return provideHistoryRepo(module, apiProvider.get());
  }

  public static RepoModule_ProvideHistoryRepoFactory create(
      RepoModule module, Provider<Api> apiProvider) {
    return new RepoModule_ProvideHistoryRepoFactory(module, apiProvider);
  }

  public static TrackRepository provideHistoryRepo(RepoModule instance, Api api) {
    // A null from the module becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        instance.provideHistoryRepo(api),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
