/*
 * Registers eleven ViewModel classes in a Dagger map keyed by class through ViewModelKey, and
 * exposes ViewModelFactory as the ViewModelProvider.Factory that screens receive. Any class in the
 * graph can inject the resulting map of class to Provider<ViewModel>. Ten of the entries are
 * @Singleton, so the component hands out one instance of each for its whole life, shared by every
 * screen that asks for it.
 */
package by.telvolin.business.tracker.dagger.module

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import by.telvolin.business.tracker.dagger.ViewModelKey
import by.telvolin.business.tracker.ui.chat.ChatViewModel
import by.telvolin.business.tracker.ui.chats.ChatsViewModel
import by.telvolin.business.tracker.ui.history.HistoryViewModel
import by.telvolin.business.tracker.ui.initial.InitialViewModel
import by.telvolin.business.tracker.ui.login.LoginViewModel
import by.telvolin.business.tracker.ui.map.MapViewModel
import by.telvolin.business.tracker.ui.menu.MenuViewModel
import by.telvolin.business.tracker.ui.offer.OfferViewModel
import by.telvolin.business.tracker.ui.profile.ProfileViewModel
import by.telvolin.business.tracker.ui.settings.SettingsViewModel
import by.telvolin.business.tracker.ui.tracker.TrackerViewModel
import by.telvolin.business.tracker.util.ViewModelFactory

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

import javax.inject.Singleton

@Module
abstract class ViewModelModule {
    /**
     * Only aliases the interface: Dagger must be able to construct ViewModelFactory on its own,
     * and with no scope here each injection may get a fresh factory.
     */
    @Binds
    internal abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    /**
     * Each ViewModelKey must be unique within this map; a second binding with the same class fails
     * the Dagger build.
     */
    @IntoMap
    @ViewModelKey(InitialViewModel::class)
    @Binds
    @Singleton
    internal abstract fun initialViewModel(viewModel: InitialViewModel): ViewModel

    @IntoMap
    @ViewModelKey(LoginViewModel::class)
    @Binds
    @Singleton
    internal abstract fun loginViewModel(viewModel: LoginViewModel): ViewModel

    @IntoMap
    @ViewModelKey(MapViewModel::class)
    @Binds
    @Singleton
    internal abstract fun mapViewModel(viewModel: MapViewModel): ViewModel

    @IntoMap
    @ViewModelKey(TrackerViewModel::class)
    @Binds
    @Singleton
    internal abstract fun trackerViewModel(viewModel: TrackerViewModel): ViewModel

    @IntoMap
    @ViewModelKey(MenuViewModel::class)
    @Binds
    @Singleton
    internal abstract fun menuViewModel(viewModel: MenuViewModel): ViewModel

    @IntoMap
    @ViewModelKey(ChatsViewModel::class)
    @Binds
    @Singleton
    internal abstract fun chatsViewModel(viewModel: ChatsViewModel): ViewModel

    @IntoMap
    @ViewModelKey(ChatViewModel::class)
    @Binds
    internal abstract fun chatViewModel(viewModel: ChatViewModel): ViewModel

    @IntoMap
    @ViewModelKey(HistoryViewModel::class)
    @Binds
    @Singleton
    internal abstract fun historyViewModel(viewModel: HistoryViewModel): ViewModel

    @IntoMap
    @ViewModelKey(SettingsViewModel::class)
    @Binds
    @Singleton
    internal abstract fun settingsViewModel(viewModel: SettingsViewModel): ViewModel

    @IntoMap
    @ViewModelKey(ProfileViewModel::class)
    @Binds
    @Singleton
    internal abstract fun profileViewModel(viewModel: ProfileViewModel): ViewModel

    @IntoMap
    @ViewModelKey(OfferViewModel::class)
    @Binds
    @Singleton
    internal abstract fun offerViewModel(viewModel: OfferViewModel): ViewModel
}
