/*
 * Supplies ChatRepository instances. get() obtains an Api from the stored provider and forwards
 * it, with the module, to the static provideChatRepo. That method calls RepoModule.provideChatRepo
 * and throws if the result is null.
 */
package by.telvolin.business.tracker.dagger.module;

import by.telvolin.business.tracker.network.Api;
import by.telvolin.business.tracker.repository.chat.ChatRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepoModule_ProvideChatRepoFactory implements Factory<ChatRepository> {
  private final RepoModule module;

  private final Provider<Api> apiProvider;

  public RepoModule_ProvideChatRepoFactory(RepoModule module, Provider<Api> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  @Override
  public ChatRepository get() {
    return provideChatRepo(module, apiProvider.get());
  }

  public static RepoModule_ProvideChatRepoFactory create(
      RepoModule module, Provider<Api> apiProvider) {
    // Equivalent to calling the constructor; it adds no checks of its own.
    return new RepoModule_ProvideChatRepoFactory(module, apiProvider);
  }

  /**
   * Can be called directly with an Api that already exists, without going through a provider or a
   * factory instance.
   */
  public static ChatRepository provideChatRepo(RepoModule instance, Api api) {
    return Preconditions.checkNotNull(
        instance.provideChatRepo(api), "Cannot return null from a non-@Nullable @Provides method");
  }
}
