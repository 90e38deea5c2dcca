/*
 * Supplies ChatViewModel to Dagger. The repository provider given at construction is asked again
 * on each get(), and the result goes through newInstance, the one place that calls the view
 * model's constructor.
 */
package by.telvolin.business.tracker.ui.chat;

import by.telvolin.business.tracker.repository.chat.ChatRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a ChatViewModel from a ChatRepository each time get() is called; there is no caching.
 */
public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  private final Provider<ChatRepository> repositoryProvider;

  public ChatViewModel_Factory(Provider<ChatRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ChatViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static ChatViewModel_Factory create(Provider<ChatRepository> repositoryProvider) {
    return new ChatViewModel_Factory(repositoryProvider);
  }

  /**
   * Lets code that already holds a ChatRepository build the view model without a provider, the
   * same way get() does.
   */
  public static ChatViewModel newInstance(ChatRepository repository) {
    return new ChatViewModel(repository);
  }
}
