/*
 * Startup screen that decides where the app opens and then hands off to MainActivity. onCreate
 * injects two view models and routes at once. Unauthorized users go to the default tab, while
 * authorized ones wait for the profile request, whose three callbacks lead to the tabs, to logout
 * or to the profile screen. Every route starts MainActivity with an initial-tab extra and finishes
 * this activity. While started, the activity listens for offer events on EventBus and shows view
 * model errors as alerts.
 */
package by.telvolin.business.tracker.ui.splash

import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import by.telvolin.business.tracker.Application
import by.telvolin.business.tracker.MainActivity
import by.telvolin.business.tracker.R
import by.telvolin.business.tracker.eventbus.OfferNotAcceptedEvent
import by.telvolin.business.tracker.model.ChatNotificationPayload
import by.telvolin.business.tracker.model.Error
import by.telvolin.business.tracker.navigation.Destination
import by.telvolin.business.tracker.repository.auth.CredentialsRepository
import by.telvolin.business.tracker.ui.initial.InitialViewModel
import by.telvolin.business.tracker.ui.offer.OfferFeature
import by.telvolin.business.tracker.ui.profile.ProfileFragment
import by.telvolin.business.tracker.ui.profile.ProfileViewModel

import com.tapadoo.alerter.Alerter

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SplashActivity : AppCompatActivity() {

    @Inject
    lateinit var factory: ViewModelProvider.Factory

    @Inject
    lateinit var credentialsRepository: CredentialsRepository

    private lateinit var profileViewModel: ProfileViewModel
    private lateinit var initialViewModel: InitialViewModel
    private val offerFeature = OfferFeature(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come first because startMainActivity reads initialViewModel, which
        // injectDependencies assigns.
        injectDependencies()
        startMainActivity()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        // Observers are added on every onStart and removed again in onStop, so a restart does not
        // add a second pair.
        profileViewModel.error.observe(this, Observer {
            // When the alert hides, an Error with an empty message is posted. showError then takes
            // its else branch and calls Alerter.hide instead of showing a blank alert.
            showError(it) { profileViewModel.error.postValue(Error("", "")) }
        })
        initialViewModel.error.observe(this, Observer {
            showError(it) { initialViewModel.error.postValue(Error("", "")) }
        })
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        profileViewModel.error.removeObservers(this)
        initialViewModel.error.removeObservers(this)
    }

    /**
     * Delivered on the main thread, and only between onStart and onStop, since registration
     * follows those callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOfferNotAcceptedEvent(event: OfferNotAcceptedEvent) {
        offerFeature.showOffer(this)
        finish()
    }

    private fun startMainActivity() {
        if (initialViewModel.isAuthorized) {
            // The first callback stores the user in profileViewModel before leaving, so the
            // profile data is set by the time the tabs open; the other two lead to logout and to
            // the profile screen.
            initialViewModel.getProfile(
                    { user ->
                        profileViewModel.updateUserData(user)
                        goToTabs()
                    }, { logoutAndGoToLogin() }, { goToProfile() }
            )
        } else {
            toLogin()
        }
    }

    private fun injectDependencies() {
        Application.appComponent?.inject(this)
        profileViewModel = ViewModelProvider(this, factory).get(ProfileViewModel::class.java)
        initialViewModel = ViewModelProvider(this, factory).get(InitialViewModel::class.java)
    }

    private fun logoutAndGoToLogin() {
        val intent = Intent(this, MainActivity::class.java)
        // An empty string is written over the saved token before the app returns to the default
        // tab.
        credentialsRepository.saveToken("")
        intent.putExtra(MainActivity.INITIAL_TAB_KEY, MainActivity.DEFAULT_TAB_DESTINATION.id)
        startActivity(intent)
        finish()
    }

    private fun toLogin() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra(MainActivity.INITIAL_TAB_KEY, MainActivity.DEFAULT_TAB_DESTINATION.id)
        startActivity(intent)
        finish()
    }

    private fun goToProfile() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra(MainActivity.INITIAL_TAB_KEY, Destination.LOGIN_TO_PROFILE.id)
        val disabledBackBundle = Bundle()
        disabledBackBundle.putBoolean(ProfileFragment.DISABLED_BACK, true)
        // DISABLED_BACK set to true travels to the initial destination in a bundle under the
        // separate bundle key.
        intent.putExtra(MainActivity.INITIAL_TAB_BUNDLE_KEY, disabledBackBundle)
        startActivity(intent)
        finish()
    }

    private fun goToTabs() {
        val intent = Intent(this, MainActivity::class.java)
        profileViewModel.getStatuses()
        intent.putExtra(MainActivity.INITIAL_TAB_KEY, Destination.LOGIN_TO_TABS.id)
        var data: ChatNotificationPayload? = null
        // Extras from the intent that launched the splash are converted into a chat payload. With
        // no extras, null is sent under the "data" key.
        val extras = getIntent().extras
        if (extras != null) {
            data = ChatNotificationPayload.from(extras)
        }
        intent.putExtra("data", data)
        startActivity(intent)
        finish()
    }

    private fun showError(error: Error, onClose: () -> Unit) {
        // A null or empty message hides any alert being shown rather than showing one. A null
        // title falls back to the default error string, and each alert stays for 5000 ms.
        if (!error.message.isNullOrEmpty()) {
            Alerter.create(this)
                    .setTitle(
                            error.title ?: getString(R.string.default_error_title)
                    )
                    .enableIconPulse(false)
                    .setIcon(R.drawable.ic_error)
                    .setIconColorFilter(Color.BLACK)
                    .setDuration(5000)
                    .setBackgroundDrawable(
                            resources.getDrawable(R.drawable.border_bottom_background)
                    )
                    .setTextAppearance(R.style.Alert_SubtitleText)
                    .setTitleAppearance(R.style.Alert_TitleText)
                    .setText(error.message)
                    .setOnHideListener { onClose() }
                    .show()
        } else {
            Alerter.hide()
        }
    }
}
