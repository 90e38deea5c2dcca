/*
 * Dagger factory for ChatRepositoryImpl. Each get call takes an Api from the held provider and
 * builds a new repository with it. create wraps a provider, and the static newInstance builds
 * directly from an Api already in hand.
 */
package by.telvolin.business.tracker.repository.chat;

import by.telvolin.business.tracker.network.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatRepositoryImpl_Factory implements Factory<ChatRepositoryImpl> {
  private final Provider<Api> apiProvider;

  public ChatRepositoryImpl_Factory(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ChatRepositoryImpl get() {
    return newInstance(apiProvider.get());
  }

  public static ChatRepositoryImpl_Factory create(Provider<Api> apiProvider) {
    return new ChatRepositoryImpl_Factory(apiProvider);
  }

  public static ChatRepositoryImpl newInstance(Api api) {
    return new ChatRepositoryImpl(api);
  }
}
