/*
 * Declares the app-wide Dagger graph, singleton-scoped and built from the repository, view-model
 * and API modules. Application.buildDagger supplies the Application through Builder, and
 * RepoModule uses it for key and credential storage. Each inject method fills the @Inject members
 * of one activity, fragment or service. Those classes must call it themselves with this component
 * before they touch any injected field.
 */
package by.telvolin.business.tracker.dagger

import android.app.Application

import by.telvolin.business.tracker.MainActivity
import by.telvolin.business.tracker.dagger.module.ApiModule
import by.telvolin.business.tracker.dagger.module.RepoModule
import by.telvolin.business.tracker.dagger.module.ViewModelModule
import by.telvolin.business.tracker.tracker.LocationRequestService
import by.telvolin.business.tracker.tracker.TrackerService
import by.telvolin.business.tracker.ui.chat.ChatFragment
import by.telvolin.business.tracker.ui.chats.ChatsFragment
import by.telvolin.business.tracker.ui.history.HistoryFragment
import by.telvolin.business.tracker.ui.history.HistoryMapFragment
import by.telvolin.business.tracker.ui.initial.InitialFragment
import by.telvolin.business.tracker.ui.login.login.LoginFragment
import by.telvolin.business.tracker.ui.login.newPassword.NewPasswordFragment
import by.telvolin.business.tracker.ui.login.otp.OTPFragment
import by.telvolin.business.tracker.ui.login.phone.PhoneFragment
import by.telvolin.business.tracker.ui.map.MapFragment
import by.telvolin.business.tracker.ui.menu.MenuFragment
import by.telvolin.business.tracker.ui.offer.OfferActivity
import by.telvolin.business.tracker.ui.profile.ProfileFragment
import by.telvolin.business.tracker.ui.settings.SettingsFragment
import by.telvolin.business.tracker.ui.splash.SplashActivity
import by.telvolin.business.tracker.ui.tracker.TrackerFragment

import dagger.BindsInstance
import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [RepoModule::class, ViewModelModule::class, ApiModule::class])
interface AppComponent {

    /**
     * Dagger injects members by the declared parameter type, so a subclass passed here gets only
     * the fields declared in MainActivity and its supertypes; a new screen needs its own inject
     * overload.
     */
    fun inject(activity: MainActivity)

    fun inject(activity: SplashActivity)

    fun inject(fragment: InitialFragment)

    fun inject(fragment: PhoneFragment)

    fun inject(fragment: OTPFragment)

    fun inject(fragment: NewPasswordFragment)

    fun inject(fragment: LoginFragment)

    fun inject(fragment: MapFragment)

    fun inject(fragment: TrackerFragment)

    fun inject(fragment: MenuFragment)

    fun inject(fragment: ChatsFragment)

    fun inject(fragment: ChatFragment)

    fun inject(fragment: HistoryFragment)

    fun inject(fragment: HistoryMapFragment)

    fun inject(fragment: SettingsFragment)

    fun inject(fragment: ProfileFragment)

    fun inject(activity: OfferActivity)

    /**
     * Services are injected the same way as screens, so they receive the same singleton
     * repositories the UI uses.
     */
    fun inject(service: LocationRequestService)

    fun inject(service: TrackerService)

    /**
     * build fails with IllegalStateException if application was never called, since that instance
     * is a required binding.
     */
    @Component.Builder
    interface Builder {

        @BindsInstance
        fun application(application : Application) : Builder

        fun build() : AppComponent
    }
}
