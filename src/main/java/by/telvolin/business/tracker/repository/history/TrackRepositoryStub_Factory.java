/*
 * Dagger factory for TrackRepositoryStub, which has no constructor arguments. One shared factory
 * lives in the lazily loaded InstanceHolder and is what create returns, while each get makes a new
 * stub.
 */
package by.telvolin.business.tracker.repository.history;

import dagger.internal.Factory;

public final class TrackRepositoryStub_Factory implements Factory<TrackRepositoryStub> {
  @Override
  public TrackRepositoryStub get() {
    return newInstance();
  }

  public static TrackRepositoryStub_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TrackRepositoryStub newInstance() {
    return new TrackRepositoryStub();
  }

  private static final class InstanceHolder {
    private static final TrackRepositoryStub_Factory INSTANCE = new TrackRepositoryStub_Factory();
  }
}
