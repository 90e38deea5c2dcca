/*
 * Builds ChatsViewModel instances from a ChatRepository provider. get draws one repository from
 * the provider on each call and passes it to newInstance, which runs the constructor. newInstance
 * can also be called with a repository already at hand, which skips the provider entirely.
 */
package by.telvolin.business.tracker.ui.chats;

import by.telvolin.business.tracker.repository.chat.ChatRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatsViewModel_Factory implements Factory<ChatsViewModel> {
  private final Provider<ChatRepository> repositoryProvider;

  public ChatsViewModel_Factory(Provider<ChatRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ChatsViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static ChatsViewModel_Factory create(Provider<ChatRepository> repositoryProvider) {
    return new ChatsViewModel_Factory(repositoryProvider);
  }

  public static ChatsViewModel newInstance(ChatRepository repository) {
    return new ChatsViewModel(repository);
  }
}
