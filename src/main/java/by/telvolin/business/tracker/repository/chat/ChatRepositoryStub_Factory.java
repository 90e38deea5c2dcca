/*
 * Dagger factory for ChatRepositoryStub, which needs no dependencies. create always returns the
 * one factory held lazily in InstanceHolder, while each get still builds a new stub.
 */
package by.telvolin.business.tracker.repository.chat;

import dagger.internal.Factory;

public final class ChatRepositoryStub_Factory implements Factory<ChatRepositoryStub> {
  @Override
  public ChatRepositoryStub get() {
    return newInstance();
  }

  public static ChatRepositoryStub_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ChatRepositoryStub newInstance() {
    return new ChatRepositoryStub();
  }

  private static final class InstanceHolder {
    private static final ChatRepositoryStub_Factory INSTANCE = new ChatRepositoryStub_Factory();
  }
}
