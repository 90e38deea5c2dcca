/*
 * Builds and holds the app's object graph. Builder.build() creates the component, and its
 * constructor runs initialize() once to wire a chain of providers: from the Application through
 * the key-pair, crypto and credentials repositories, then the Api, the feature repositories,
 * eleven view model providers, and a ViewModelFactory fed by a class-to-provider map. Most
 * inject(...) overloads hand the target the shared ViewModelFactory, and some screens also get the
 * CredentialsRepository, through that target's members-injector setters. Providers wrapped in
 * DoubleCheck create their object on the first get() and return it afterwards, so repositories,
 * the Api, the factory and most view models are shared by every screen and service this component
 * injects.
 */
package by.telvolin.business.tracker.dagger;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import by.telvolin.business.tracker.MainActivity;
import by.telvolin.business.tracker.MainActivity_MembersInjector;
import by.telvolin.business.tracker.dagger.module.ApiModule;
import by.telvolin.business.tracker.dagger.module.ApiModule_ProvideApiFactory;
import by.telvolin.business.tracker.dagger.module.RepoModule;
import by.telvolin.business.tracker.dagger.module.RepoModule_ProvideAuthRepositoryFactory;
import by.telvolin.business.tracker.dagger.module.RepoModule_ProvideChatRepoFactory;
import by.telvolin.business.tracker.dagger.module.RepoModule_ProvideCredentialsRepoFactory;
import by.telvolin.business.tracker.dagger.module.RepoModule_ProvideCryptoRepoFactory;
import by.telvolin.business.tracker.dagger.module.RepoModule_ProvideHistoryRepoFactory;
import by.telvolin.business.tracker.dagger.module.RepoModule_ProvideKeyPairRepoFactory;
import by.telvolin.business.tracker.dagger.module.RepoModule_ProvideOfferRepositoryFactory;
import by.telvolin.business.tracker.dagger.module.RepoModule_ProvideSettingsRepositoryFactory;
import by.telvolin.business.tracker.dagger.module.RepoModule_ProvideUserRepoFactory;
import by.telvolin.business.tracker.network.Api;
import by.telvolin.business.tracker.repository.auth.AuthRepository;
import by.telvolin.business.tracker.repository.auth.CredentialsRepository;
import by.telvolin.business.tracker.repository.chat.ChatRepository;
import by.telvolin.business.tracker.repository.history.TrackRepository;
import by.telvolin.business.tracker.repository.offer.OfferRepository;
import by.telvolin.business.tracker.repository.settings.SettingsRepository;
import by.telvolin.business.tracker.repository.user.UserRepository;
import by.telvolin.business.tracker.security.CryptoRepo;
import by.telvolin.business.tracker.security.KeyPairRepo;
import by.telvolin.business.tracker.tracker.LocationRequestService;
import by.telvolin.business.tracker.tracker.LocationRequestService_MembersInjector;
import by.telvolin.business.tracker.tracker.TrackerService;
import by.telvolin.business.tracker.tracker.TrackerService_MembersInjector;
import by.telvolin.business.tracker.ui.chat.ChatFragment;
import by.telvolin.business.tracker.ui.chat.ChatFragment_MembersInjector;
import by.telvolin.business.tracker.ui.chat.ChatViewModel;
import by.telvolin.business.tracker.ui.chat.ChatViewModel_Factory;
import by.telvolin.business.tracker.ui.chats.ChatsFragment;
import by.telvolin.business.tracker.ui.chats.ChatsFragment_MembersInjector;
import by.telvolin.business.tracker.ui.chats.ChatsViewModel;
import by.telvolin.business.tracker.ui.chats.ChatsViewModel_Factory;
import by.telvolin.business.tracker.ui.history.HistoryFragment;
import by.telvolin.business.tracker.ui.history.HistoryFragment_MembersInjector;
import by.telvolin.business.tracker.ui.history.HistoryMapFragment;
import by.telvolin.business.tracker.ui.history.HistoryMapFragment_MembersInjector;
import by.telvolin.business.tracker.ui.history.HistoryViewModel;
import by.telvolin.business.tracker.ui.history.HistoryViewModel_Factory;
import by.telvolin.business.tracker.ui.initial.InitialFragment;
import by.telvolin.business.tracker.ui.initial.InitialViewModel;
import by.telvolin.business.tracker.ui.initial.InitialViewModel_Factory;
import by.telvolin.business.tracker.ui.login.LoginViewModel;
import by.telvolin.business.tracker.ui.login.LoginViewModel_Factory;
import by.telvolin.business.tracker.ui.login.login.LoginFragment;
import by.telvolin.business.tracker.ui.login.login.LoginFragment_MembersInjector;
import by.telvolin.business.tracker.ui.login.newPassword.NewPasswordFragment;
import by.telvolin.business.tracker.ui.login.newPassword.NewPasswordFragment_MembersInjector;
import by.telvolin.business.tracker.ui.login.otp.OTPFragment;
import by.telvolin.business.tracker.ui.login.otp.OTPFragment_MembersInjector;
import by.telvolin.business.tracker.ui.login.phone.PhoneFragment;
import by.telvolin.business.tracker.ui.login.phone.PhoneFragment_MembersInjector;
import by.telvolin.business.tracker.ui.map.MapFragment;
import by.telvolin.business.tracker.ui.map.MapFragment_MembersInjector;
import by.telvolin.business.tracker.ui.map.MapViewModel;
import by.telvolin.business.tracker.ui.map.MapViewModel_Factory;
import by.telvolin.business.tracker.ui.menu.MenuFragment;
import by.telvolin.business.tracker.ui.menu.MenuFragment_MembersInjector;
import by.telvolin.business.tracker.ui.menu.MenuViewModel;
import by.telvolin.business.tracker.ui.menu.MenuViewModel_Factory;
import by.telvolin.business.tracker.ui.offer.OfferActivity;
import by.telvolin.business.tracker.ui.offer.OfferActivity_MembersInjector;
import by.telvolin.business.tracker.ui.offer.OfferViewModel;
import by.telvolin.business.tracker.ui.offer.OfferViewModel_Factory;
import by.telvolin.business.tracker.ui.profile.ProfileFragment;
import by.telvolin.business.tracker.ui.profile.ProfileFragment_MembersInjector;
import by.telvolin.business.tracker.ui.profile.ProfileViewModel;
import by.telvolin.business.tracker.ui.profile.ProfileViewModel_Factory;
import by.telvolin.business.tracker.ui.settings.SettingsFragment;
import by.telvolin.business.tracker.ui.settings.SettingsFragment_MembersInjector;
import by.telvolin.business.tracker.ui.settings.SettingsViewModel;
import by.telvolin.business.tracker.ui.settings.SettingsViewModel_Factory;
import by.telvolin.business.tracker.ui.splash.SplashActivity;
import by.telvolin.business.tracker.ui.splash.SplashActivity_MembersInjector;
import by.telvolin.business.tracker.ui.tracker.TrackerFragment;
import by.telvolin.business.tracker.ui.tracker.TrackerFragment_MembersInjector;
import by.telvolin.business.tracker.ui.tracker.TrackerViewModel;
import by.telvolin.business.tracker.ui.tracker.TrackerViewModel_Factory;
import by.telvolin.business.tracker.util.ViewModelFactory;
import by.telvolin.business.tracker.util.ViewModelFactory_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Returns the exact Application passed to the builder; it feeds the key-pair and credentials
   * repository factories.
   */
  private Provider<Application> applicationProvider;

  /**
   * Cached Api built from the credentials repository; the user, chat, history, offer, auth and
   * settings repositories are all built from it.
   */
  private Provider<Api> provideApiProvider;

  /**
   * Cached credentials repository, shared by the Api, the user repository, the initial, login and
   * profile view models, and the splash, main and chat screens that get it injected directly.
   */
  private Provider<CredentialsRepository> provideCredentialsRepoProvider;

  /**
   * Built from the key-pair repository and used only to build the credentials repository.
   */
  private Provider<CryptoRepo> provideCryptoRepoProvider;

  private Provider<KeyPairRepo> provideKeyPairRepoProvider;

  private Provider<UserRepository> provideUserRepoProvider;

  private Provider<ChatRepository> provideChatRepoProvider;

  /**
   * Unscoped provider that would build a new InitialViewModel on each get(); it is used only
   * through the cached wrapper on the next field.
   */
  private Provider<InitialViewModel> initialViewModelProvider;

  /**
   * The same provider retyped as Provider<ViewModel> and wrapped in DoubleCheck, so one
   * InitialViewModel lives as long as the component; this wrapper is the map entry. The other
   * paired fields below follow the same pattern.
   */
  private Provider<ViewModel> initialViewModel$app_releaseProvider;

  private Provider<ChatsViewModel> chatsViewModelProvider;

  private Provider<ViewModel> chatsViewModel$app_releaseProvider;

  private Provider<AuthRepository> provideAuthRepositoryProvider;

  /**
   * Built from the chat repository, with no cached wrapper field of its own.
   */
  private Provider<ChatViewModel> chatViewModelProvider;

  /**
   * The only wrapper without a typed field behind it, since MenuViewModel's factory takes no
   * inputs.
   */
  private Provider<ViewModel> menuViewModel$app_releaseProvider;

  /**
   * One TrackRepository shared by the tracker and history view models.
   */
  private Provider<TrackRepository> provideHistoryRepoProvider;

  private Provider<MapViewModel> mapViewModelProvider;

  private Provider<ViewModel> mapViewModel$app_releaseProvider;

  private Provider<TrackerViewModel> trackerViewModelProvider;

  private Provider<ViewModel> trackerViewModel$app_releaseProvider;

  private Provider<HistoryViewModel> historyViewModelProvider;

  private Provider<ViewModel> historyViewModel$app_releaseProvider;

  private Provider<OfferRepository> provideOfferRepositoryProvider;

  private Provider<OfferViewModel> offerViewModelProvider;

  private Provider<ViewModel> offerViewModel$app_releaseProvider;

  private Provider<LoginViewModel> loginViewModelProvider;

  private Provider<ViewModel> loginViewModel$app_releaseProvider;

  private Provider<ProfileViewModel> profileViewModelProvider;

  private Provider<ViewModel> profileViewModel$app_releaseProvider;

  private Provider<SettingsRepository> provideSettingsRepositoryProvider;

  private Provider<SettingsViewModel> settingsViewModelProvider;

  private Provider<ViewModel> settingsViewModel$app_releaseProvider;

  /**
   * Its get() yields a map whose values are providers, not view models, so no view model is built
   * until one of those providers is called.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

  /**
   * One ViewModelFactory for the whole component, handed to every screen and service that takes a
   * factory.
   */
  private Provider<ViewModelFactory> viewModelFactoryProvider;

  /**
   * Private so that only Builder.build() creates the component; initialize() runs here once, so
   * every cached object belongs to this one instance.
   */
  private DaggerAppComponent(RepoModule repoModuleParam, ApiModule apiModuleParam,
      Application applicationParam) {

    initialize(repoModuleParam, apiModuleParam, applicationParam);

  }

  /**
   * Callers must set the Application on the returned builder before calling build().
   */
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Assigns the provider fields in dependency order. Each factory receives field values at the
   * moment it is created, so a field must be assigned before any line that passes it; moving a
   * line up would hand a factory null in place of a provider. The annotation covers the raw
   * (Provider) casts that retype concrete view model providers as Provider<ViewModel>.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final RepoModule repoModuleParam, final ApiModule apiModuleParam,
      final Application applicationParam) {
    // A provider that returns this same Application object on every get().
    this.applicationProvider = InstanceFactory.create(applicationParam);
    // Start of the security chain: the key-pair repository from the Application, then crypto from
    // the key pair, then credentials from crypto plus the Application, each cached.
    this.provideKeyPairRepoProvider = DoubleCheck.provider(RepoModule_ProvideKeyPairRepoFactory.create(repoModuleParam, applicationProvider));
    this.provideCryptoRepoProvider = DoubleCheck.provider(RepoModule_ProvideCryptoRepoFactory.create(repoModuleParam, provideKeyPairRepoProvider));
    this.provideCredentialsRepoProvider = DoubleCheck.provider(RepoModule_ProvideCredentialsRepoFactory.create(repoModuleParam, provideCryptoRepoProvider, applicationProvider));
    // The Api depends on credentials, so it comes after them, and every repository below that
    // takes provideApiProvider must come after this line.
    this.provideApiProvider = DoubleCheck.provider(ApiModule_ProvideApiFactory.create(apiModuleParam, provideCredentialsRepoProvider));
    // Needs both the Api and credentials, so it can only follow both.
    this.provideUserRepoProvider = DoubleCheck.provider(RepoModule_ProvideUserRepoFactory.create(repoModuleParam, provideApiProvider, provideCredentialsRepoProvider));
    // Not cached itself; the wrapper on the next line makes the instance a single one.
    this.initialViewModelProvider = InitialViewModel_Factory.create(provideUserRepoProvider, provideCredentialsRepoProvider);
    this.initialViewModel$app_releaseProvider = DoubleCheck.provider((Provider) initialViewModelProvider);
    // Shared by the chats, chat and map view models built below.
    this.provideChatRepoProvider = DoubleCheck.provider(RepoModule_ProvideChatRepoFactory.create(repoModuleParam, provideApiProvider));
    this.chatsViewModelProvider = ChatsViewModel_Factory.create(provideChatRepoProvider);
    this.chatsViewModel$app_releaseProvider = DoubleCheck.provider((Provider) chatsViewModelProvider);
    this.chatViewModelProvider = ChatViewModel_Factory.create(provideChatRepoProvider);
    // MenuViewModel takes no dependencies, so its factory is created with no arguments and wrapped
    // directly.
    this.menuViewModel$app_releaseProvider = DoubleCheck.provider((Provider) MenuViewModel_Factory.create());
    this.mapViewModelProvider = MapViewModel_Factory.create(provideChatRepoProvider);
    this.mapViewModel$app_releaseProvider = DoubleCheck.provider((Provider) mapViewModelProvider);
    // Feeds both the tracker and history view models, which therefore work on the same repository
    // object.
    this.provideHistoryRepoProvider = DoubleCheck.provider(RepoModule_ProvideHistoryRepoFactory.create(repoModuleParam, provideApiProvider));
    this.trackerViewModelProvider = TrackerViewModel_Factory.create(provideHistoryRepoProvider);
    this.trackerViewModel$app_releaseProvider = DoubleCheck.provider((Provider) trackerViewModelProvider);
    this.historyViewModelProvider = HistoryViewModel_Factory.create(provideHistoryRepoProvider);
    this.historyViewModel$app_releaseProvider = DoubleCheck.provider((Provider) historyViewModelProvider);
    this.provideOfferRepositoryProvider = DoubleCheck.provider(RepoModule_ProvideOfferRepositoryFactory.create(repoModuleParam, provideApiProvider));
    this.offerViewModelProvider = OfferViewModel_Factory.create(provideOfferRepositoryProvider);
    this.offerViewModel$app_releaseProvider = DoubleCheck.provider((Provider) offerViewModelProvider);
    // Used only by the login view model, which also takes the shared credentials repository.
    this.provideAuthRepositoryProvider = DoubleCheck.provider(RepoModule_ProvideAuthRepositoryFactory.create(repoModuleParam, provideApiProvider));
    this.loginViewModelProvider = LoginViewModel_Factory.create(provideAuthRepositoryProvider, provideCredentialsRepoProvider);
    this.loginViewModel$app_releaseProvider = DoubleCheck.provider((Provider) loginViewModelProvider);
    // Reuses the user and credentials repositories already cached for InitialViewModel.
    this.profileViewModelProvider = ProfileViewModel_Factory.create(provideUserRepoProvider, provideCredentialsRepoProvider);
    this.profileViewModel$app_releaseProvider = DoubleCheck.provider((Provider) profileViewModelProvider);
    // Used only by the settings view model.
    this.provideSettingsRepositoryProvider = DoubleCheck.provider(RepoModule_ProvideSettingsRepositoryFactory.create(repoModuleParam, provideApiProvider));
    this.settingsViewModelProvider = SettingsViewModel_Factory.create(provideSettingsRepositoryProvider);
    this.settingsViewModel$app_releaseProvider = DoubleCheck.provider((Provider) settingsViewModelProvider);
    // ChatViewModel is the only view model not kept as a single instance
    this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(11)
        .put(InitialViewModel.class, initialViewModel$app_releaseProvider)
        .put(ChatsViewModel.class, chatsViewModel$app_releaseProvider)
        .put(ChatViewModel.class, (Provider) chatViewModelProvider)
        .put(MenuViewModel.class, menuViewModel$app_releaseProvider)
        .put(MapViewModel.class, mapViewModel$app_releaseProvider)
        .put(TrackerViewModel.class, trackerViewModel$app_releaseProvider)
        .put(HistoryViewModel.class, historyViewModel$app_releaseProvider)
        .put(OfferViewModel.class, offerViewModel$app_releaseProvider)
        .put(LoginViewModel.class, loginViewModel$app_releaseProvider)
        .put(ProfileViewModel.class, profileViewModel$app_releaseProvider)
        .put(SettingsViewModel.class, settingsViewModel$app_releaseProvider).build();
    // Comes last because it needs the map, which needs all eleven view model providers. For
    // example, the ProfileViewModel.class entry is the cached wrapper: its first get() builds a
    // ProfileViewModel from the user and credentials repositories, and later calls return that
    // same instance.
    this.viewModelFactoryProvider = DoubleCheck.provider(ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
  }

  @Override
  public void inject(SplashActivity activity) {
    // The splash screen gets both the factory and the credentials repository.
    injectSplashActivity2(activity);
  }

  @Override
  public void inject(MainActivity activity) {
    injectMainActivity2(activity);
  }

  /**
   * Injects nothing, so InitialFragment receives no fields from this component.
   */
  @Override
  public void inject(InitialFragment initialFragment) {
  }

  @Override
  public void inject(ChatsFragment chatsFragment) {
    injectChatsFragment2(chatsFragment);
  }

  @Override
  public void inject(ChatFragment chatFragment) {
    // Besides the factory, the chat screen receives the credentials repository.
    injectChatFragment2(chatFragment);
  }

  @Override
  public void inject(LoginFragment loginFragment) {
    injectLoginFragment2(loginFragment);
  }

  @Override
  public void inject(ProfileFragment profileFragment) {
    injectProfileFragment2(profileFragment);
  }

  @Override
  public void inject(SettingsFragment settingsFragment) {
    injectSettingsFragment2(settingsFragment);
  }

  @Override
  public void inject(PhoneFragment phoneFragment) {
    injectPhoneFragment2(phoneFragment);
  }

  @Override
  public void inject(OTPFragment otpFragment) {
    injectOTPFragment2(otpFragment);
  }

  @Override
  public void inject(NewPasswordFragment newPasswordFragment) {
    injectNewPasswordFragment2(newPasswordFragment);
  }

  @Override
  public void inject(MapFragment mapFragment) {
    injectMapFragment2(mapFragment);
  }

  @Override
  public void inject(TrackerFragment trackerFragment) {
    injectTrackerFragment2(trackerFragment);
  }

  @Override
  public void inject(HistoryFragment historyFragment) {
    injectHistoryFragment2(historyFragment);
  }

  @Override
  public void inject(HistoryMapFragment historyMapFragment) {
    injectHistoryMapFragment2(historyMapFragment);
  }

  @Override
  public void inject(OfferActivity offerActivity) {
    injectOfferActivity2(offerActivity);
  }

  /**
   * Services go through the same path as screens and receive the same factory object.
   */
  @Override
  public void inject(TrackerService service) {
    injectTrackerService2(service);
  }

  @Override
  public void inject(LocationRequestService service) {
    injectLocationRequestService2(service);
  }

  @Override
  public void inject(MenuFragment menuFragment) {
    injectMenuFragment2(menuFragment);
  }

  /**
   * Each inject...2 helper calls that class's static setters with values from the cached providers
   * and returns the same instance. The first viewModelFactoryProvider.get() builds the factory,
   * and later calls reuse it.
   */
  private SplashActivity injectSplashActivity2(SplashActivity instance) {
    SplashActivity_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
    SplashActivity_MembersInjector.injectCredentialsRepository(instance, provideCredentialsRepoProvider.get());
    return instance;
  }

  /**
   * The two setters run in the opposite order to the splash helper, which is harmless because they
   * set independent fields from cached providers.
   */
  private MainActivity injectMainActivity2(MainActivity instance) {
    MainActivity_MembersInjector.injectCredentialsRepository(instance, provideCredentialsRepoProvider.get());
    MainActivity_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private ChatsFragment injectChatsFragment2(ChatsFragment instance) {
    ChatsFragment_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * The only fragment helper that also sets the credentials repository.
   */
  private ChatFragment injectChatFragment2(ChatFragment instance) {
    ChatFragment_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
    ChatFragment_MembersInjector.injectCredentialsRepository(instance, provideCredentialsRepoProvider.get());
    return instance;
  }

  private LoginFragment injectLoginFragment2(LoginFragment instance) {
    LoginFragment_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private ProfileFragment injectProfileFragment2(ProfileFragment instance) {
    ProfileFragment_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private SettingsFragment injectSettingsFragment2(SettingsFragment instance) {
    // This setter is named injectViewModelFactory rather than injectFactory, but it receives the
    // same shared factory.
    SettingsFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private PhoneFragment injectPhoneFragment2(PhoneFragment instance) {
    PhoneFragment_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private OTPFragment injectOTPFragment2(OTPFragment instance) {
    OTPFragment_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private NewPasswordFragment injectNewPasswordFragment2(NewPasswordFragment instance) {
    NewPasswordFragment_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private MapFragment injectMapFragment2(MapFragment instance) {
    MapFragment_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private TrackerFragment injectTrackerFragment2(TrackerFragment instance) {
    TrackerFragment_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private HistoryFragment injectHistoryFragment2(HistoryFragment instance) {
    HistoryFragment_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private HistoryMapFragment injectHistoryMapFragment2(HistoryMapFragment instance) {
    HistoryMapFragment_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private OfferActivity injectOfferActivity2(OfferActivity instance) {
    OfferActivity_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private TrackerService injectTrackerService2(TrackerService instance) {
    // Services get the same single factory object as the activities and fragments.
    TrackerService_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private LocationRequestService injectLocationRequestService2(LocationRequestService instance) {
    LocationRequestService_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private MenuFragment injectMenuFragment2(MenuFragment instance) {
    // Last helper; like the rest, it only sets the factory.
    MenuFragment_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Collects the one required input, the Application; RepoModule and ApiModule are created fresh
   * in build().
   */
  private static final class Builder implements AppComponent.Builder {
    private Application application;

    @Override
    public Builder application(Application application) {
      // Rejects null at once with a NullPointerException, so a bad value fails here rather than
      // during initialize().
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public AppComponent build() {
      // Throws IllegalStateException if application(...) was never called, for example
      // builder().build() with no Application set.
      Preconditions.checkBuilderRequirement(application, Application.class);
      // Each build() makes new modules and a new component, so two built components share no
      // cached objects.
      return new DaggerAppComponent(new RepoModule(), new ApiModule(), application);
    }
  }
}
