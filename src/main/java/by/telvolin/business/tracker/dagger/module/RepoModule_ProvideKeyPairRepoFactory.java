/*
 * Supplies KeyPairRepo instances built from the Application. get() resolves the Application
 * through its provider and passes it, with the module, to the static provideKeyPairRepo. That
 * method calls RepoModule.provideKeyPairRepo and throws NullPointerException if the result is
 * null.
 */
package by.telvolin.business.tracker.dagger.module;

import android.app.Application;

import by.telvolin.business.tracker.security.KeyPairRepo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepoModule_ProvideKeyPairRepoFactory implements Factory<KeyPairRepo> {
  private final RepoModule module;

  private final Provider<Application> contextProvider;

  public RepoModule_ProvideKeyPairRepoFactory(
      RepoModule module, Provider<Application> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public KeyPairRepo get() {
    // The Application provider is queried on each call, and this object holds no KeyPairRepo
    // between calls.
    return provideKeyPairRepo(module, contextProvider.get());
  }

  public static RepoModule_ProvideKeyPairRepoFactory create(
      RepoModule module, Provider<Application> contextProvider) {
    return new RepoModule_ProvideKeyPairRepoFactory(module, contextProvider);
  }

  public static KeyPairRepo provideKeyPairRepo(RepoModule instance, Application context) {
    return Preconditions.checkNotNull(
        instance.provideKeyPairRepo(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
