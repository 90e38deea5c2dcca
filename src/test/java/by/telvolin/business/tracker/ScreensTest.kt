/*
 * Robolectric tests for the signed-in screens: tabs, the permissions screen, the menu, logout,
 * profile, settings, and the info and support links. Each test calls start(), which registers a
 * token on the shared server object, saves it through the app's own credentials repository and
 * launches the splash screen, so the app opens straight on its tabs. The tests then act as the
 * user through views, and as the system by answering started intents through the activity shadow.
 * Most steps are followed by await or idle, so the next check runs only after the app's
 * asynchronous work has finished.
 */
package by.telvolin.business.tracker

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.LocationManager
import android.media.RingtoneManager
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.Navigation
import androidx.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2

import by.telvolin.business.tracker.ui.menu.MenuFragment
import by.telvolin.business.tracker.ui.offer.OfferActivity
import by.telvolin.business.tracker.ui.offer.PolicyActivity
import by.telvolin.business.tracker.ui.profile.ProfileFragment
import by.telvolin.business.tracker.ui.settings.SettingsFragment
import by.telvolin.business.tracker.ui.splash.SplashActivity

import com.bumptech.glide.request.Request

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

import java.io.File
import kotlin.random.Random

class ScreensTest : AppTestBase() {

    /**
     * Getters, not stored values, so each read fetches the current test's application and its
     * default preferences, the same store the settings screen writes to.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    @Test
    fun tabsFollowDefaultScreenAndSwitch() {
        // Written before start(), so MainActivity reads it at launch: the stored "2" must open the
        // pager at index 2.
        prefs.edit().putString("default_screen", "2").apply()
        val main = tabs(start())
        val pager = main.findViewById<ViewPager2>(R.id.view_pager)
        assertEquals(2, pager.currentItem)
        // Each bottom-navigation item is paired with the pager index it must show; index 2 is left
        // out because it is already the current page.
        for ((item, page) in listOf(R.id.navigation_map to 0, R.id.navigation_tracker to 1, R.id.navigation_menu to 3)) {
            main.tap(item)
            assertEquals(page, pager.currentItem)
        }
        assertTrue(texts(main).contains("Настройки"))
        // A turn of the device recreates the activity from its saved state; each saved page comes back as one fragment.
        ShadowLog.clear()
        ShadowLog.setLoggable("FragmentManager", Log.DEBUG)
        // Robolectric keeps the activity's controller in a private field of its shadow, so it is
        // read by reflection to recreate this same activity; tabs() then waits for the recreated
        // screen.
        tabs(ReflectionHelpers.getField<ActivityController<*>>(shadowOf(main), "controller").recreate().get() as MainActivity)
        // FragmentManager's debug log names each fragment followed by " (" and its unique id, so
        // the token after " (" identifies the instance.
        val maps = ShadowLog.getLogsForTag("FragmentManager").map { it.msg }.filter { it.startsWith("moveto CREATED: MapFragment") }
        // Equal counts mean no map fragment id was moved to CREATED twice: no page was created
        // once from saved state and then again.
        assertEquals(maps.size, maps.map { it.substringAfter(" (").substringBefore(" ") }.distinct().size)
    }

    @Test
    fun permissionsScreenGrantsOrWarns() {
        // No permissions are granted up front, so the app must show its permissions screen instead
        // of the tabs.
        val main = start(granted = false)
        await { main.findViewById<View>(R.id.grant_permissions) != null }
        main.tap(R.id.grant_permissions)
        // A denial must only bring up the warning toast; the second attempt grants and reaches the
        // done text.
        permit(main, false)
        await { ShadowToast.getTextOfLatestToast() == main.getString(R.string.no_permissions_warning) }
        main.tap(R.id.grant_permissions)
        permit(main, true)
        assertTrue(texts(main).any { it.startsWith("Готово") })
        main.tap(R.id.close)
        tabs(main)
    }

    @Test
    fun menuShowsUserAndOpensScreens() {
        val main = start()
        val menu = menu(main)
        // The menu shows the server's name for ivanov and the phone in the masked form with
        // dashes.
        await { texts(main).containsAll(listOf("Иван Иванов", "+375-29-123-45-67")) }
        assertTrue(menu.findViewById<ImageView>(R.id.avatar).drawable != null)
        server.users["ivanov"]!!.name = "Иван Петров"
        server.users["ivanov"]!!.phone = "37529123" // a number shorter than the mask
        pull(menu.findViewById(R.id.refreshLayout))
        // With the 8 digits "37529123", the mask fills only as far as the digits go:
        // "+375-29-123".
        await { texts(main).containsAll(listOf("Иван Петров", "+375-29-123")) }
        for ((row, screen) in listOf(R.id.settings to R.id.navigation_settings, R.id.support to R.id.navigation_support,
                R.id.info to R.id.navigation_info)) {
            // The menu view is fetched again on each pass, so the tap lands on the view attached
            // now rather than on one left over from an earlier screen.
            menu(main).tap(row)
            await { dest(main) == screen }
            main.onBackPressedDispatcher.onBackPressed()
        }
        tabs(main)
    }

    @Test
    fun logoutAsksThenSignsOut() {
        val main = start()
        val logout = menu(main).findViewById<View>(R.id.logout)
        // The service must be running first; otherwise the final check that logout stopped it
        // would prove nothing.
        await { locationRequestService.isRunning }
        logout.performClick()
        assertEquals(main.getString(R.string.are_you_sure_to_logout), dialogText())
        // Declining must leave the session alone: the server still holds the token.
        answer(false)
        assertTrue(server.tokens.containsKey("t-ivanov"))
        logout.performClick()
        answer(true)
        await { dest(main) == R.id.navigation_initial }
        assertFalse(server.tokens.containsKey("t-ivanov"))
        // After logout the app's repository returns an empty token, not the old one.
        assertEquals("", credentials().getToken())
        assertFalse(locationRequestService.isRunning)
    }

    @Test
    fun logoutWhileTrackingStopsTrackFirst() {
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // Both providers are enabled so that the start button can actually begin location
        // tracking.
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { locations.setProviderEnabled(it, true) }
        val main = tabs(start())
        main.tap(R.id.navigation_tracker)
        main.tap(R.id.start_button)
        await { trackerService.viewModel.isLocationServiceRunning.value == true }
        // With a track running, logout asks twice: the first confirmation leads to a second dialog
        // that warns about active tracking.
        menu(main).tap(R.id.logout)
        answer(true)
        assertEquals(main.getString(R.string.warning_tracking_is_active), dialogText())
        answer(true)
        await { dest(main) == R.id.navigation_initial }
        // Confirming the warning must finish the one recorded track on the server before the token
        // is dropped.
        assertEquals("FINISHED", server.tracks.values.single().trackState)
        assertFalse(server.tokens.containsKey("t-ivanov"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real JPEG coding, for the upload's size
    fun profileSavesNameAndAvatar() {
        val main = start("petrov")
        // petrov has an empty name, so the app opens the profile with a warning and no way back
        // until a name is saved.
        var profile = profile(main, "")
        assertTrue(profile.findViewById<View>(R.id.warning).isShown && !profile.findViewById<View>(R.id.back).isShown)
        assertFalse(profile.findViewById<EditText>(R.id.phone).isEnabled)
        val submit = profile.findViewById<View>(R.id.submit)
        // Submit stays disabled until something in the form differs from the loaded profile.
        assertFalse(submit.isEnabled)
        profile.findViewById<EditText>(R.id.name).setText("Пётр Петров")
        assertTrue(submit.isEnabled)
        pickImage(main, profile)
        // Tapping the avatar and confirming removes the picked image, so only the large image
        // picked next is uploaded.
        profile.tap(R.id.avatar)
        answer(true)
        // 1200² pixels of random noise at JPEG quality 90 barely compress, giving a file over 1 MB
        // that the app has to shrink.
        pickImage(main, profile, 1200)
        submit.performClick()
        val menu = menu(main)
        val user = server.users["petrov"]!!
        assertEquals("Пётр Петров", user.name)
        assertTrue(server.images[user.avatar]!!.size <= 1048576) // a photo over 1 MB is shrunk under it
        // Glide puts its request in this view tag; waiting until it completes keeps the avatar
        // load from overlapping the next steps.
        await { (menu.findViewById<View>(R.id.avatar).getTag(R.id.glide_custom_view_target_tag) as Request?)?.isComplete == true }
        user.name = "Пётр Сидоров"
        // A tap on the menu toolbar opens the profile again, which must load the name just changed
        // on the server.
        menu.tap(R.id.toolbar)
        profile = profile(main, user.name)
        val model = fragment<ProfileFragment>(main).viewModel
        model.updateUserData(model.user.value!!.copy(name = "Пётр Иванов")) // a newer profile arrives: nothing to submit
        assertFalse(profile.findViewById<View>(R.id.submit).isEnabled)
        profile.tap(R.id.avatar)
        answer(true)
        profile.tap(R.id.submit)
        tabs(main)
        // Removing the avatar and submitting must clear the server's avatar to an empty string.
        assertEquals("", user.avatar)
    }

    @Test
    fun settingsStoreChoices() {
        val main = start()
        menu(main).tap(R.id.settings)
        await { dest(main) == R.id.navigation_settings && texts(main).contains("Начальный экран") }
        // Each dialog stores the chosen entry's value, not its list index: index 2 of the
        // positioning list stores "3".
        click(main, "Режим определения местоположения")
        choose(2)
        click(main, "Начальный экран")
        choose(3)
        click(main, main.getString(R.string.pref_auto_tracking_title))
        // Waits until the screen shows the chosen entry, so all three preference writes are in
        // place before they are read.
        await { texts(main).contains("Точный") }
        assertEquals("3", prefs.getString("positioning_mode", null))
        assertEquals("3", prefs.getString("default_screen", null))
        assertTrue(prefs.getBoolean("auto_tracking", false))
        // The list creates rows only as they come into view, so it is scrolled first; otherwise
        // click() would not find the sound row.
        fragment<SettingsFragment>(main).listView.scrollToPosition(5)
        idle()
        click(main, main.getString(R.string.pref_message_sound_title))
        val picker = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.action)
        val sound = Uri.parse("content://media/internal/audio/media/7")
        // Acts as the ringtone picker: it returns the chosen uri, which the app must store as its
        // string form.
        shadowOf(main).receiveResult(picker, -1, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound))
        assertEquals(sound.toString(), prefs.getString("message_sound", null))
    }

    @Test
    fun infoAndSupportLinksWork() {
        val main = start()
        menu(main).tap(R.id.info)
        await { main.findViewById<View>(R.id.agreement) != null }
        assertTrue(texts(main).any { it.startsWith("Бизнес-трекер") })
        val agreement = main.findViewById<TextView>(R.id.agreement)
        // Opened from a link, the offer screen hides its accept and reject bar.
        span(agreement, "публичной оферты").onClick(agreement)
        assertFalse((next(main) as OfferActivity).findViewById<View>(R.id.buttonBar).isShown)
        span(agreement, "политики конфиденциальности").onClick(agreement)
        assertTrue(next(main) is PolicyActivity)
        main.tap(R.id.back)
        tabs(main)
        menu(main).tap(R.id.support)
        await { dest(main) == R.id.navigation_support && main.findViewById<View>(R.id.text) != null }
        val support = main.findViewById<TextView>(R.id.text)
        span(support, "support@tracker.example").onClick(support)
        // The support text's link must start an activity with a mailto uri for that address.
        assertEquals("mailto:support@tracker.example", shadowOf(main).nextStartedActivity.dataString)
        main.tap(R.id.back)
        tabs(main)
    }

    /** Signs [login] in with a token the server issued, stored by the app's own repository, and starts the app. */
    private fun start(login: String = "ivanov", granted: Boolean = true): MainActivity {
        // Grants every permission the manifest requests, read through PackageManager, so no
        // permission screen appears.
        if (granted) shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions)
        // The device's part: its sounds open (Robolectric has no ringtone player to fall back on).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // The server must know the token and see the current offer version as accepted; otherwise
        // the splash would route to sign-in or to the offer.
        server.tokens["t-$login"] = login
        server.acceptedOffer[login] = server.offerVersion
        credentials().saveToken("t-$login")
        val splash = launch(SplashActivity::class.java)
        // next() must yield the activity the splash starts; the cast fails if that is not
        // MainActivity.
        return next(splash) as MainActivity
    }

    /**
     * Builds a splash activity object without launching it, only so the app's Dagger component
     * injects the same credentials repository the app uses; appComponent must already exist.
     */
    private fun credentials() = SplashActivity().also { Application.appComponent!!.inject(it) }.credentialsRepository

    /**
     * Null while the nav controller has no current destination.
     */
    private fun dest(main: MainActivity) = Navigation.findNavController(main, R.id.nav_host_fragment).currentDestination?.id

    /**
     * Takes the last fragment of the type whose view is attached, so an instance still held after
     * recreation or on the back stack is passed over; it throws if none is attached.
     */
    private inline fun <reified T : Fragment> fragment(main: MainActivity): T =
        fragments(main.supportFragmentManager).filterIsInstance<T>().last { it.view?.isAttachedToWindow == true }

    /**
     * Depth first: each fragment comes before those of its child manager, so nav-host children are
     * included.
     */
    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** Waits for the tabs and for the tracker tab's controls, which fade in 350 ms after it starts. */
    private fun tabs(main: MainActivity): MainActivity {
        await { dest(main) == R.id.navigation_tab && (main.findViewById<View>(R.id.start_button)?.alpha ?: 0f) > 0f }
        return main
    }

    /** Opens the menu tab, as a tap on it would, and returns its view. */
    private fun menu(main: MainActivity): View {
        tabs(main).tap(R.id.navigation_menu)
        // Idle lets the tab switch's fragment transaction commit before the menu fragment is
        // looked up.
        idle()
        return fragment<MenuFragment>(main).requireView()
    }

    /** Waits for the profile screen to show the loaded profile of [name] (its phone set from the server). */
    private fun profile(main: MainActivity, name: String): View {
        await { dest(main) == R.id.navigation_profile }
        val profile = fragment<ProfileFragment>(main).requireView()
        // Exactly one server user must have this name; dropping the first three characters leaves
        // the digits the field shows, so "375291234567" becomes "291234567".
        val phone = server.users.values.single { it.name == name }.phone.substring(3)
        // Only digits are compared, so the field's mask separators don't matter.
        await { profile.findViewById<EditText>(R.id.phone).text.filter { it.isDigit() }.toString() == phone
            && profile.findViewById<EditText>(R.id.name).text.toString() == name }
        return profile
    }

    /** The system's part of a permission request: the user's answer, as the result of the request the activity started. */
    private fun permit(main: MainActivity, grant: Boolean) {
        // Under Robolectric no system dialog appears: the request stays a started intent, and its
        // result is sent back here.
        val request = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.action)
        val asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        // The shadow's permission state is updated too, so later permission checks agree with the
        // result sent back.
        if (grant) shadowOf(app).grantPermissions(*asked) else shadowOf(app).denyPermissions(*asked)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(asked.size) { result }))
        idle()
    }

    /** Taps upload and plays the system picker's part: the result is a file uri of a JPEG of [size]² noisy pixels. */
    private fun pickImage(main: MainActivity, profile: View, size: Int = 8) {
        profile.tap(R.id.upload)
        val picker = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        val jpeg = File(app.cacheDir, "photo.jpg")
        // Random ints as ARGB pixels make noise, which JPEG cannot compress well, so the file
        // grows roughly with the square of size.
        jpeg.outputStream().use { Bitmap.createBitmap(IntArray(size * size) { Random.nextInt() }, size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Sent back as the picker's result with the file's uri as the data.
        shadowOf(main).receiveResult(picker, -1, Intent().setData(Uri.fromFile(jpeg)))
        idle()
    }

    /** Pulls the list down, as a swipe would: the layout's refresh listener runs. */
    private fun pull(layout: SwipeRefreshLayout) {
        // SwipeRefreshLayout has no public call that fires its listener, so the private field is
        // read and the listener run directly.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * The cast fails if the latest dialog is not an AppCompat AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun dialogText() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun answer(yes: Boolean) {
        // Idle afterwards lets the click's handler, and whatever it starts, run before the test
        // goes on.
        dialog().getButton(if (yes) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
    }

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun View.tap(id: Int) = findViewById<View>(id).performClick()

    /** Picks the item at [index] in the open list dialog. */
    private fun choose(index: Int) {
        idle()
        // No item view is passed; the position and an id of 0 are enough for the dialog's item
        // listener.
        dialog().listView.performItemClick(null, index, 0)
        idle()
    }

    /** Taps the clickable row that shows [text]. */
    private fun click(main: MainActivity, text: String) {
        // Depth-first search of the view tree for a TextView whose text equals the given text
        // exactly.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var view = find(main.window.decorView)!!
        // In a preference list the click listener sits on the row, not on its title, so the search
        // climbs the parents until a view has one; the cast fails if it reaches the root without
        // finding one.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        idle()
    }

    private fun span(view: TextView, words: String): ClickableSpan {
        val text = view.text as Spanned
        // Exactly one clickable span must cover precisely these words; none or several throws.
        return text.getSpans(0, text.length, ClickableSpan::class.java)
            .single { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == words }
    }
}
