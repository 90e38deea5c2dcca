/*
 * Dagger factory for UserRepositoryStub, which takes no dependencies. create hands back the single
 * instance from InstanceHolder, initialised on first use, while each get creates another stub.
 */
package by.telvolin.business.tracker.repository.user;

import dagger.internal.Factory;

public final class UserRepositoryStub_Factory implements Factory<UserRepositoryStub> {
  @Override
  public UserRepositoryStub get() {
    return newInstance();
  }

  public static UserRepositoryStub_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static UserRepositoryStub newInstance() {
    return new UserRepositoryStub();
  }

  private static final class InstanceHolder {
    private static final UserRepositoryStub_Factory INSTANCE = new UserRepositoryStub_Factory();
  }
}
