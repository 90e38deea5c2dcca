/*
 * Drives the app end to end under Robolectric against a test server, starting and stopping tracks
 * from the tracker tab, the notification, battery broadcasts, a connected charger and app launch,
 * then checking the server's tracks and the views. Every test signs in first through signIn, which
 * also grants permissions, enables both location providers and sets the battery. Fixes are fed
 * through the shadow LocationManager by fix, which shares the fixTime counter so each fix is 5 s
 * after the last. startTracking waits until the service holds the server's new track id, so fixes
 * sent after it belong to that track. Private state of the service, fragments and map is read
 * through field by reflection.
 */
package by.telvolin.business.tracker

import android.Manifest.permission.*
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.location.LocationManager.NETWORK_PROVIDER
import android.net.Uri
import android.os.BatteryManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import by.telvolin.business.tracker.eventbus.BatteryLowEventType
import by.telvolin.business.tracker.eventbus.BatteryLowLevelEvent
import by.telvolin.business.tracker.firebase.MessagingService
import by.telvolin.business.tracker.tracker.NotificationProvider
import by.telvolin.business.tracker.tracker.TrackerService
import by.telvolin.business.tracker.ui.settings.SettingsFragment
import by.telvolin.business.tracker.ui.splash.SplashActivity

import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.messaging.RemoteMessage

import java.util.concurrent.CopyOnWriteArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

class TrackingTest : AppTestBase() {

    /**
     * Each of these getters is re-evaluated on every access, so they always see the current
     * application, shadow and server state.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val locations get() = shadowOf(app.getSystemService(LocationManager::class.java))
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * The last entry in the server's track map, so after a second start it is the newer track;
     * Kotlin's last() throws if the map is empty.
     */
    private val track get() = server.tracks.values.last()
    /**
     * Milliseconds since the first fix; JUnit makes a new instance per test, so each test starts
     * from 0.
     */
    private var fixTime = 0L

    @Test
    fun startFromTrackerTab() {
        // Committed before tracking starts; the test expects mode "1" to give balanced-power
        // priority in the service's location provider.
        prefs.edit().putString(SettingsFragment.POSITIONING_MODE_PREF_KEY, "1").commit()
        val main = startTracking(signIn())
        // The timer leaving 00:00:00 shows the tracker tab is counting.
        await { tab(main, 1).findViewById<TextView>(R.id.timer).text != "00:00:00" }
        assertEquals(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, field<Int>(field(trackerService, "locationProvider"), "priority"))
        assertEquals("ACTIVE", track.trackState)
        assertEquals(View.VISIBLE, tab(main, 0).findViewById<View>(R.id.indicator).visibility)
        // The system's part once the activity unbinds.
        trackerService.onUnbind(Intent(app, TrackerService::class.java))
        // The foreground notification exists once the activity has unbound; its action titles are
        // expected in this order, open then stop.
        val notification = shadowOf(trackerService).lastForegroundNotification
        assertEquals(listOf("Открыть", "Остановить"), notification.actions.map { it.title.toString() })
    }

    @Test
    fun recordSendsFixesAndDrawsRoute() {
        val main = startTracking(signIn())
        // Each step is 0.001° of latitude, one leg of which the results sheet shows as 109.4 m.
        fix(53.9000); fix(53.9010); fix(53.9020)
        await { track.points.size == 3 }
        // split(" ")[0] drops the unit; waiting past 200 m makes sure both legs are counted before
        // the value is read.
        await { tab(main, 1).findViewById<TextView>(R.id.distance).text.split(" ")[0].toDouble() > 200 }
        val metres = tab(main, 1).findViewById<TextView>(R.id.distance).text.split(" ")[0].toDouble()
        // Two legs at 109.4 m each give 218.8 m, inside 200..223.
        assertTrue("$metres", metres in 200.0..223.0)
        // Switches to the map tab, whose fragment is page 0.
        main.findViewById<View>(R.id.navigation_map).performClick()
        val map = field<GoogleMap>(page(main, 0), "map")
        // One polyline holds the whole route, with one vertex per fix.
        assertEquals(3, field<List<Polyline>>(map, "polylines").single().points.size)
        // The start marker sits on the first point the server received.
        assertEquals(track.points[0].latitude, field<Marker>(page(main, 0), "startMarker").position.latitude, 1e-9)
    }

    @Test
    fun stopFromTrackerTabShowsResults() {
        val main = startTracking(signIn())
        fix(53.9000); fix(53.9010)
        // Waits for both points on the server and a non-zero distance, so the results cover the
        // route.
        await { track.points.size == 2 && tab(main, 1).findViewById<TextView>(R.id.distance).text != "0.0 м" }
        // A running timer makes the results' time differ from 00:00:00.
        await { tab(main, 1).findViewById<TextView>(R.id.timer).text != "00:00:00" }
        // The button is in its running state, so this press stops the track.
        press(main)
        await { track.trackState == "FINISHED" }
        val sheet = BottomSheetBehavior.from(tab(main, 0).findViewById<View>(R.id.bottom_sheet))
        // After stopping, the app expands the results sheet on the map tab and selects that tab.
        await { sheet.state == BottomSheetBehavior.STATE_EXPANDED }
        assertEquals(R.id.navigation_map, main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
        assertNotEquals("00:00:00", tab(main, 0).findViewById<TextView>(R.id.time).text.toString())
        // One leg of 0.001° latitude.
        assertEquals("109.4 м", tab(main, 0).findViewById<TextView>(R.id.distance).text)
        tab(main, 0).findViewById<View>(R.id.close_results_button).performClick()
        // Gives the sheet time to collapse after the close click.
        idle(1000)
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.state)
        // Closing the results clears the drawn route, while the server keeps both points.
        assertTrue(field<List<Polyline>>(field(page(main, 0), "map"), "polylines").isEmpty())
        assertEquals(2, track.points.size)
    }

    @Test
    fun stopFromNotificationAction() {
        val main = startTracking(signIn())
        // The foreground notification with its actions is shown only after the activity unbinds.
        trackerService.onUnbind(Intent(app, TrackerService::class.java))
        // The second action is the stop action, matching the title order checked when tracking
        // starts.
        val stop = shadowOf(trackerService).lastForegroundNotification.actions[1].actionIntent
        // The system's part: the Stop action starts the service with its intent.
        trackerService.onStartCommand(shadowOf(stop).savedIntent, 0, 1)
        // Done when the server has finished the track and the button no longer shows the running
        // image.
        await { track.trackState == "FINISHED" && !running(main) }
        assertTrue(shadowOf(trackerService).isForegroundStopped)
    }

    @Test
    fun failedFinishNotifiesOnErrorChannel() {
        val main = startTracking(signIn())
        server.tracks.clear() // the server no longer knows the track
        // Stopping asks the server to finish a track it no longer has, so the finish fails.
        press(main)
        val manager = app.getSystemService(NotificationManager::class.java)
        // The failure is posted under the fixed error notification id, on a channel of high
        // importance.
        await { shadowOf(manager).getNotification(NotificationProvider.TRACKER_ERROR_NOTIFICATION_ID) != null }
        val error = shadowOf(manager).getNotification(NotificationProvider.TRACKER_ERROR_NOTIFICATION_ID)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(error.channelId)?.importance)
    }

    @Test
    fun locationOffPlaysSoundAndShowsAlert() {
        val main = signIn()
        // GPS stays on from signIn; only the network provider is turned off.
        locations.setProviderEnabled(NETWORK_PROVIDER, false)
        val sound = Uri.parse("content://media/internal/audio/media/7")
        prefs.edit().putString(SettingsFragment.ERROR_SOUND_PREF_KEY, sound.toString()).commit()
        // Registers the sound as 500 ms long, ready at once, so ShadowMediaPlayer can prepare a
        // player created from this uri.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), ShadowMediaPlayer.MediaInfo(500, 0))
        var played: ShadowMediaPlayer? = null
        // Captures the player the app creates for the error sound.
        ShadowMediaPlayer.setCreateListener { _, player -> played = player }
        press(main)
        // The start press, refused for lack of location, started the error sound.
        assertEquals(ShadowMediaPlayer.State.STARTED, played!!.state)
        assertTrue(texts(main).contains("Геолокация отключена"))
        click(main, "Открыть настройки")
        // The alert's button opens the system's location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).nextStartedActivity.action)
        idle(1000)
        // The refused start created no track on the server.
        assertTrue(server.tracks.isEmpty())
    }

    @Test
    fun lowBatteryAlertStartsAnyway() {
        // Server minimum of 30 % against a battery of 25 %, so the start is refused with an alert.
        server.settings.minimalTrackPower = 30
        val main = signIn(battery = 25)
        press(main)
        await { texts(main).contains(main.getString(R.string.low_battery_error)) }
        // While the alert waits for confirmation, no track has been created.
        assertTrue(server.tracks.isEmpty())
        click(main, "Всё равно начать")
        await { running(main) && server.tracks.isNotEmpty() }
        // Three seconds at 25 % must not stop the confirmed track.
        idle(3000)
        assertTrue(running(main))
        assertEquals("ACTIVE", track.trackState)
    }

    @Test
    fun batteryFallingStopsTrackOrClosesApp() {
        val main = startTracking(signIn())
        battery(18) // below the GPS level (20)
        await { track.trackState == "FINISHED" && texts(main).contains(main.getString(R.string.low_power_error_message_tracking_stopped)) }
        // Back above both levels, so a second track can start.
        battery(80)
        startTracking(main)
        val events = CopyOnWriteArrayList<BatteryLowEventType?>()
        // Records the data of each BatteryLowLevelEvent posted while the second track runs.
        val listener = object { @Subscribe fun on(event: BatteryLowLevelEvent) { events += event.data } }
        EventBus.getDefault().register(listener)
        battery(12) // below the application level (15) as well
        // At 12 % the track finishes and the activity closes.
        await { track.trackState == "FINISHED" && main.isFinishing }
        idle(3000)
        EventBus.getDefault().unregister(listener)
        assertEquals(listOf(BatteryLowEventType.MINIMAL_APP_POWER), events) // one stop, by the lowest level
        // The first track stopped at 18 %, the second at 12 %.
        assertEquals(2, server.tracks.size)
    }

    @Test
    fun chargerConnectedStartsAutoTracking() {
        prefs.edit().putBoolean(SettingsFragment.AUTO_TRACKING_PREF_KEY, true).commit()
        val main = signIn(battery = 8)
        // Charging at 8 %, then the charger broadcast that auto tracking reacts to.
        battery(8, charging = true)
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        await { running(main) && server.tracks.isNotEmpty() }
        // Auto tracking announces itself with a toast.
        assertEquals(main.getString(R.string.auto_tracking_running), ShadowToast.getTextOfLatestToast())
        // Charging, a low battery neither refuses the start nor stops the track.
        idle(3000)
        assertTrue(running(main))
        assertEquals("ACTIVE", track.trackState)
    }

    @Test
    fun autoTrackingStartsWhenAppOpensCharging() {
        prefs.edit().putBoolean(SettingsFragment.AUTO_TRACKING_PREF_KEY, true).commit()
        signIn()
        // The battery reports charging before the app is opened again.
        battery(80, charging = true)
        // Opening the app through the splash screen while charging starts auto tracking.
        val main = next(launch(SplashActivity::class.java)) as MainActivity
        await { running(main) && server.tracks.isNotEmpty() }
        assertEquals("ACTIVE", track.trackState)
    }

    @Test
    fun geoPositionPushSendsLastPosition() {
        signIn()
        // The fix is only picked up once the location request service is running.
        await { locationRequestService.isRunning }
        fix(53.9100)
        Robolectric.buildService(MessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(mapOf("type" to "geo_position_request"), null, null))
        // The server stores the last position under the user's login.
        await { server.lastPositions["ivanov"] != null }
        assertEquals(53.91, server.lastPositions["ivanov"]!!.latitude, 1e-9)
        // Answering the push creates no track.
        assertTrue(server.tracks.isEmpty())
    }

    @Test
    fun stillTransitionCountsStop() {
        val main = startTracking(signIn())
        // A STILL enter event, timed at 0.
        val still = ActivityTransitionEvent(DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_ENTER, 0)
        // The device's part: activity recognition fills the registered intent in with the result and starts the service.
        field<PendingIntent>(field(trackerService, "activityTransitionProvider"), "activityTransitionsPendingIntent")
            .send(app, 0, Intent().putExtra(ActivityTransitionResult.EXTRA_KEY, ActivityTransitionResult(listOf(still))))
        // generateSequence stops at the first null, so last() gives the most recently started
        // service, the one started by the pending intent; it throws if none was started.
        trackerService.onStartCommand(generateSequence { shadowOf(app).nextStartedService }.last(), 0, 1)
        // The STILL transition counts as one stop on the tracker tab.
        await { tab(main, 1).findViewById<TextView>(R.id.stops).text == "1" }
    }

    /** Signs ivanov in through the initial and login screens, with location on and permissions granted. */
    private fun signIn(battery: Int = 80): MainActivity {
        // Grants the permissions the app asks for, so no permission dialogs block the flow.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, ACTIVITY_RECOGNITION,
            READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)
        locations.setProviderEnabled(GPS_PROVIDER, true)
        locations.setProviderEnabled(NETWORK_PROVIDER, true)
        // Set before launch, so the app sees this level from its first battery check.
        battery(battery)
        // The splash screen hands over to MainActivity, which hosts the offer, login and tracker
        // screens.
        val main = next(launch(SplashActivity::class.java)) as MainActivity
        await { main.findViewById<View>(R.id.offerCheckbox) != null }
        // Accepts the offer, then submits to reach the login form.
        main.findViewById<View>(R.id.offerCheckbox).performClick()
        main.findViewById<View>(R.id.submit).performClick()
        await { main.findViewById<TextView>(R.id.password) != null }
        main.findViewById<TextView>(R.id.login).text = "ivanov"
        main.findViewById<TextView>(R.id.password).text = "ivanov1"
        main.findViewById<View>(R.id.submit).performClick()
        // The tracker's start button appears once login succeeds.
        await { main.findViewById<View>(R.id.start_button) != null }
        return main
    }

    /** Opens the tracker tab and taps its start/stop button. */
    private fun press(main: MainActivity) {
        main.findViewById<View>(R.id.navigation_tracker).performClick()
        tab(main, 1).findViewById<View>(R.id.start_button).performClick()
    }

    private fun startTracking(main: MainActivity) = main.also {
        // The count before pressing, so a newly created track can be detected.
        val tracks = server.tracks.size
        press(main)
        // Until the app holds the new track's id, a fix would be sent without it.
        await { running(main) && server.tracks.size > tracks && field<Long?>(trackerService.viewModel, "trackId") == track.id }
    }

    private fun running(main: MainActivity): Boolean {
        val button = tab(main, 1).findViewById<ImageButton>(R.id.start_button)
        // The white_rectangle image on the start button is taken as the running state.
        return shadowOf(button.drawable).createdFromResId == R.drawable.white_rectangle
    }

    /**
     * A sticky broadcast, so receivers registered later still get this level; with a scale of 100
     * the level is a percentage.
     */
    private fun battery(level: Int, charging: Boolean = false) = app.sendStickyBroadcast(
        Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS,
                if (charging) BatteryManager.BATTERY_STATUS_CHARGING else BatteryManager.BATTERY_STATUS_DISCHARGING))

    /** A GPS fix, 5 s after the one before, moving north at 10 m/s. */
    private fun fix(latitude: Double) {
        fixTime += 5000
        locations.simulateLocation(Location(GPS_PROVIDER).also {
            it.latitude = latitude
            it.longitude = 27.55
            it.speed = 10f
            it.accuracy = 5f
            // A fixed wall-clock base plus the offset, and a matching elapsed time in nanoseconds,
            // so consecutive fixes are exactly 5 s apart.
            it.time = 1_700_000_000_000 + fixTime
            it.elapsedRealtimeNanos = fixTime * 1_000_000
        })
        // Runs the looper so the fix is delivered before the test goes on.
        idle()
    }

    /**
     * Nav host, then its first child fragment, then the fragment tagged f<index>; the !! throws if
     * that page has not been created yet.
     */
    private fun page(main: MainActivity, index: Int): Fragment =
        main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]
            .childFragmentManager.findFragmentByTag("f$index")!!

    /**
     * requireView throws if the page has no view yet.
     */
    private fun tab(main: MainActivity, index: Int) = page(main, index).requireView()

    private fun click(main: MainActivity, text: String) {
        // Depth-first through the view tree, in child order; returns the first TextView whose text
        // equals the given text.
        fun find(view: View): View? = if (view is TextView && view.text == text) view
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // The !! fails the test if no view shows that text.
        find(main.window.decorView)!!.performClick()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> field(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T
}
