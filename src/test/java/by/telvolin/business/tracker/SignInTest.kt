/*
 * Robolectric tests of the way into the app: the initial screen with its offer checkbox, the login
 * form, launch with a stored or refused token, the profile forced open for an empty name, the
 * one-time password by phone, accepting the offer, and a return to the initial screen after a 401.
 * Each test sets the server's tokens and offer state first, then starts the splash screen and
 * follows the activities it opens through opened(). screen() settles each navigation step before
 * its views are used, and settle() gives the app's network calls real time to finish. The phone
 * test swaps RxJava's computation scheduler for a TestScheduler so the countdown advances only on
 * demand.
 */
package by.telvolin.business.tracker

import android.Manifest.permission
import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import by.telvolin.business.tracker.repository.auth.CredentialsRepoImpl
import by.telvolin.business.tracker.security.CryptoRepoImpl
import by.telvolin.business.tracker.security.KeyPairRepoImpl
import by.telvolin.business.tracker.ui.login.phone.PhoneFragment
import by.telvolin.business.tracker.ui.offer.OfferActivity
import by.telvolin.business.tracker.ui.offer.PolicyActivity
import by.telvolin.business.tracker.ui.splash.SplashActivity

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.util.UUID
import java.util.concurrent.TimeUnit

class SignInTest : AppTestBase() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens the next activity of [type] that the app starts, as the system would. */
    private fun <T : Activity> opened(type: Class<T>): T {
        var intent: Intent? = null
        await {
            // Drains the started intents until one targets the type; those before it are taken off
            // the queue and dropped, and an empty queue ends the sequence so await tries again.
            intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
            intent != null
        }
        // Launches the activity with the very intent the app built, so its extras reach it.
        return launch(type, intent)
    }

    private fun start(): MainActivity {
        launch(SplashActivity::class.java)
        return opened(MainActivity::class.java)
    }

    /**
     * An explicit list rather than the manifest's, so a test decides whether to call it at all.
     */
    private fun grantPermissions() = shadowOf(app).grantPermissions(permission.ACCESS_COARSE_LOCATION,
            permission.ACCESS_FINE_LOCATION, permission.ACTIVITY_RECOGNITION, permission.READ_EXTERNAL_STORAGE,
            permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA)

    private fun dest(main: MainActivity) = Navigation.findNavController(main, R.id.nav_host_fragment).currentDestination?.id

    /** The shown screen's fragment, once the navigation to [id] has settled. */
    private fun screen(main: MainActivity, id: Int): Fragment {
        // During a transition the nav host holds the old and the new fragment; waiting for exactly
        // one child means fragments[0] is the settled screen.
        await { dest(main) == id && main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.size == 1 }
        return main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]
    }

    private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)

    private fun toLogin(main: MainActivity): Fragment {
        // A tap on the container toggles the offer checkbox, which enables submit; the screen is
        // looked up afresh for each view.
        screen(main, R.id.navigation_initial).v<View>(R.id.checkboxContainer).performClick()
        screen(main, R.id.navigation_initial).v<View>(R.id.submit).performClick()
        return screen(main, R.id.navigation_login)
    }

    private fun signIn(login: String, password: String): MainActivity {
        val main = start()
        val form = toLogin(main)
        form.v<EditText>(R.id.login).setText(login)
        form.v<EditText>(R.id.password).setText(password)
        form.v<View>(R.id.submit).performClick()
        return main
    }

    /** A token that an earlier sign-in left in the app's storage. */
    private fun storeToken(login: String, accepted: Boolean = true): String {
        // A random UUID, so each stored token is distinct from any the server issued before.
        val token = UUID.randomUUID().toString()
        server.tokens[token] = login
        // Without the accepted version recorded, the app sends the user to the offer after
        // sign-in.
        if (accepted) server.acceptedOffer[login] = server.offerVersion
        // Built directly from the repository chain, so the token is saved the way the app saves
        // it, encrypted with the device's key pair.
        CredentialsRepoImpl(CryptoRepoImpl(KeyPairRepoImpl(app)), app).saveToken(token)
        return token
    }

    private fun link(text: TextView, index: Int) =
            (text.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).sortedBy(it::getSpanStart)[index] }.onClick(text)

    @Test
    fun launchWithoutTokenOpensInitialScreen() {
        val main = start()
        val initial = screen(main, R.id.navigation_initial)
        val submit = initial.v<View>(R.id.submit)
        assertTrue(texts(main).any { it.startsWith("Я принимаю условия публичной оферты") })
        assertFalse(submit.isEnabled)
        initial.v<CheckBox>(R.id.offerCheckbox).performClick()
        assertTrue(submit.isEnabled)
        // A second toggle through the container unchecks the box and disables submit again.
        initial.v<View>(R.id.checkboxContainer).performClick()
        assertFalse(submit.isEnabled || initial.v<CheckBox>(R.id.offerCheckbox).isChecked)

        link(initial.v(R.id.offer_text), 0)
        val offer = opened(OfferActivity::class.java)
        // The offer page shows the server's HTML, and with no buttons extra its accept bar is
        // gone.
        await { shadowOf(offer.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL?.data == server.offerHtml }
        assertEquals(View.GONE, offer.findViewById<View>(R.id.buttonBar).visibility)
        assertTrue(offer.findViewById<View>(R.id.back).isShown)
        link(initial.v(R.id.offer_text), 1)
        assertTrue(texts(opened(PolicyActivity::class.java)).contains(app.getString(R.string.policy_text)))

        initial.v<View>(R.id.checkboxContainer).performClick()
        submit.performClick()
        screen(main, R.id.navigation_login)
    }

    @Test
    fun loginStoresTokenSendsPushTokenAndOpensTabs() {
        grantPermissions()
        val main = start()
        val form = toLogin(main)
        form.v<EditText>(R.id.login).setText("ivanov")
        assertFalse(form.v<View>(R.id.submit).isEnabled)
        // Done on an empty password must send no request and show no validation message.
        form.v<EditText>(R.id.password).onEditorAction(EditorInfo.IME_ACTION_DONE) // Done with no password requests nothing
        // Real time passes, so an error, had the app sent a request, would have arrived before the
        // check.
        settle()
        assertFalse(texts(main).contains("Введите логин и пароль."))
        form.v<EditText>(R.id.password).setText("wrong")
        form.v<View>(R.id.submit).performClick()
        await { texts(main).contains("Неверный логин или пароль.") }
        // A wrong password issues no token on the server.
        assertTrue(server.tokens.isEmpty())

        form.v<EditText>(R.id.password).setText("ivanov1")
        form.v<View>(R.id.submit).performClick()
        screen(main, R.id.navigation_tab)
        val token = server.tokens.keys.single()
        assertEquals(token, main.credentialsRepository.getToken())
        // The raw token must not sit in the plain preferences file; the repository keeps it
        // encrypted.
        assertNotEquals(token, app.getSharedPreferences("token", 0).getString("token", null))
        // After sign-in the app sends the device's Firebase push token to the server for this
        // user.
        assertEquals(FirebaseInstanceId.getInstance().instanceId.result!!.token, server.users["ivanov"]!!.pushToken)
        await { texts(main).contains("Иван Иванов") }
    }

    @Test
    fun launchWithStoredTokenOpensTabsOrInitialWhenRefused() {
        // The server drops the stored token, so the splash screen's first call gets a 401.
        server.dropToken(storeToken("ivanov"))
        val splash = launch(SplashActivity::class.java)
        val refused = opened(MainActivity::class.java)
        assertTrue(texts(splash).contains("Требуется авторизация.")) // the server's text from the 401's body
        screen(refused, R.id.navigation_initial)
        // A refused token is cleared from the app's storage.
        assertEquals("", refused.credentialsRepository.getToken())

        grantPermissions()
        // A fresh accepted token with permissions granted must open the tabs directly.
        storeToken("ivanov")
        val main = start()
        screen(main, R.id.navigation_tab)
        await { texts(main).contains("Иван Иванов") }
    }

    @Test
    fun emptyNameOpensProfileWithBackDisabled() {
        server.users["petrov"]!!.avatar = "no-such-image" // an avatar beside the empty name
        val main = signIn("petrov", "petrov1")
        val profile = screen(main, R.id.navigation_profile)
        await { profile.v<View>(R.id.warning).isShown }
        assertFalse(profile.v<View>(R.id.back).isShown)

        // Launching again with the stored token must open the same locked profile, because the
        // name is still empty.
        val again = screen(start(), R.id.navigation_profile)
        await { again.v<View>(R.id.warning).isShown }
        assertFalse(again.v<View>(R.id.back).isShown)
    }

    @Test
    fun oneTimePasswordByPhone() {
        // The countdown's seconds pass when the test says so.
        val clock = TestScheduler()
        // The app's countdown runs on the computation scheduler, so this handler makes its seconds
        // pass only when the clock is advanced.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val main = start()
            toLogin(main).v<View>(R.id.requestLogin).performClick()
            val phone = screen(main, R.id.navigation_login_phone)
            phone.v<EditText>(R.id.phone).setText("29123")
            phone.v<EditText>(R.id.phone).onEditorAction(EditorInfo.IME_ACTION_DONE) // Done on part of a number requests nothing
            clock.triggerActions()
            idle()
            // A partial number starts no countdown: the timer stays null.
            assertNull((phone as PhoneFragment).viewModel.timer.value)
            phone.v<EditText>(R.id.phone).setText("291234567")
            // The field masks the nine digits as "29-123-45-67".
            assertEquals("29-123-45-67", phone.v<EditText>(R.id.phone).text.toString())
            phone.v<View>(R.id.submit).performClick()
            val link = screen(main, R.id.navigation_login).v<TextView>(R.id.requestLogin)
            // The request reaches the server as "375" followed by the typed digits.
            assertTrue(server.otp.containsKey("375291234567"))
            clock.advanceTimeBy(1, TimeUnit.SECONDS)
            // The countdown starts at 3 seconds: one second later the link reads 2 and is
            // disabled.
            await { link.text == "Запросить логин (2)" }
            assertFalse(link.isEnabled)
            clock.advanceTimeBy(2, TimeUnit.SECONDS)
            // After 2 more seconds the countdown ends and the link is enabled again with its plain
            // label.
            await { link.isEnabled }
            assertEquals("Запросить логин", link.text.toString())
            link.performClick() // back on the phone screen after the countdown, its number not typed yet
            assertFalse(screen(main, R.id.navigation_login_phone).v<View>(R.id.submit).isEnabled)
        } finally {
            // Reset in finally, so later tests get the normal schedulers even if this one fails.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun newPasswordEnablesSubmitOnceTyped() {
        val main = start()
        screen(main, R.id.navigation_initial)
        // The new-password screen is reached by navigating to it directly from the initial screen.
        Navigation.findNavController(main, R.id.nav_host_fragment).navigate(R.id.navigation_login_new_password)
        val form = screen(main, R.id.navigation_login_new_password)
        assertFalse(form.v<View>(R.id.submit).isEnabled)
        form.v<EditText>(R.id.password).setText("новый1")
        assertTrue(form.v<View>(R.id.submit).isEnabled)
    }

    @Test
    fun offerNotAcceptedOpensOfferUntilAccepted() {
        grantPermissions()
        storeToken("ivanov", accepted = false)
        val main = start()
        screen(main, R.id.navigation_tab)
        val rejected = opened(OfferActivity::class.java)
        // Opened because the offer is not accepted, the offer screen shows its accept and reject
        // bar, and reject closes it.
        assertTrue(rejected.findViewById<View>(R.id.buttonBar).isShown)
        rejected.findViewById<View>(R.id.reject).performClick()
        assertTrue(rejected.isFinishing)

        // Relaunches with the same intent, so the button extra is there again.
        val offer = launch(OfferActivity::class.java, rejected.intent)
        offer.findViewById<View>(R.id.accept).performClick()
        // Accepting restarts the app through the splash screen, which opens the main activity
        // again.
        opened(SplashActivity::class.java)
        val again = opened(MainActivity::class.java)
        assertTrue(offer.isFinishing && server.hasAccepted("ivanov"))
        again.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_chats
        await { texts(again).contains("Не забудьте включить запись трека.") }
        // No further activity is started: the offer is not shown again once accepted.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none())
    }

    @Test
    fun offerIsAcceptedOnlyByTheServersAnswer() {
        val intent = Intent(app, OfferActivity::class.java).putExtra(OfferActivity.WITH_BUTTONS, true)
        storeToken("ivanov", accepted = false)
        // With every token dropped, the accept request fails.
        server.dropTokens() // accepting fails, then the user leaves with system back
        val failed = launch(OfferActivity::class.java, intent)
        failed.findViewById<View>(R.id.accept).performClick()
        settle()
        failed.onBackPressedDispatcher.onBackPressed()
        // Leaving after a failed accept must not report the offer as accepted.
        assertNotEquals(OfferActivity.OFFER_ACCEPTED, shadowOf(failed).resultCode)
        storeToken("ivanov", accepted = false) // the screen is closed while accepting
        val closed = Robolectric.buildActivity(OfferActivity::class.java, intent).setup()
        closed.get().findViewById<View>(R.id.accept).performClick()
        // The activity is destroyed while its accept request is still in flight.
        closed.pause().stop().destroy()
        // Two seconds of real time let that request finish after the screen is gone.
        settle(2000)
        // A reply that comes after destruction must not restart the app through the splash screen.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == SplashActivity::class.java.name })
    }

    /** Lets the app's requests run for [millis] of real time. */
    private fun settle(millis: Long = 1000) = (System.currentTimeMillis() + millis).let { end -> await { System.currentTimeMillis() > end } }

    @Test
    fun unauthorizedCallReturnsToInitialScreen() {
        grantPermissions()
        // A valid stored token opens the tabs first.
        storeToken("ivanov")
        val main = start()
        screen(main, R.id.navigation_tab)
        server.dropTokens()
        // Any later call refused with 401, here from opening the chats tab, clears the token and
        // returns to the initial screen.
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_chats
        screen(main, R.id.navigation_initial)
        assertEquals("", main.credentialsRepository.getToken())
    }
}
